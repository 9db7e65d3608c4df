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
 * Stand-in for Android's reflection rule: it calls the public @ReactProp setters of a
 * package-private view manager, which the JVM refuses.
 */
@Implements(className = "com.facebook.react.uimanager.ViewManagersPropertyCache", isInAndroidSdk = false)
public class ShadowViewManagersPropertyCache {
    @Implementation
    protected static void extractPropSettersFromViewManagerClassDefinition(Class<? extends ViewManager> cls, Map<String, Object> props) throws ClassNotFoundException {
        Shadow.directlyOn(Class.forName("com.facebook.react.uimanager.ViewManagersPropertyCache"),
                "extractPropSettersFromViewManagerClassDefinition",
                ClassParameter.from(Class.class, cls), ClassParameter.from(Map.class, props));
        for (Object propSetter : props.values()) {
            // Runs after the real extraction has filled props, so each setter it collected can
            // then be invoked through reflection.
            ReflectionHelpers.<Method>getField(propSetter, "mSetter").setAccessible(true);
        }
    }
}
