package com.ralteno.host;

import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Android's reflection rule on @ReactProp setters: Android calls a public method of a
 * package-private view manager, the JVM refuses it; the setters are made callable, as on a device.
 */
@Implements(className = "com.facebook.react.uimanager.ViewManagersPropertyCache", isInAndroidSdk = false)
public class ShadowViewManagersPropertyCache {
    @Implementation
    protected static void extractPropSettersFromViewManagerClassDefinition(Class<? extends ViewManager> cls, Map<String, Object> props) throws ClassNotFoundException {
        Shadow.directlyOn(Class.forName("com.facebook.react.uimanager.ViewManagersPropertyCache"),
                "extractPropSettersFromViewManagerClassDefinition",
                ClassParameter.from(Class.class, cls), ClassParameter.from(Map.class, props));
        for (Object propSetter : props.values()) {
            ReflectionHelpers.<Method>getField(propSetter, "mSetter").setAccessible(true);
        }
    }
}
