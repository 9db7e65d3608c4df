package com.ralteno.host;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * Stand-in for the JavaScript engine's start (runCreateReactContextOnNewThread loads its native
 * code): makes the React context on the UI thread as createReactContext does, with a
 * HostCatalystInstance, and returns once its modules are initialised.
 */
@Implements(value = ReactInstanceManager.class, isInAndroidSdk = false)
public class ShadowReactInstanceManager {
    @RealObject
    private ReactInstanceManager mManager;

    @Implementation
    protected void runCreateReactContextOnNewThread(
            @ClassName("com.facebook.react.ReactInstanceManager$ReactContextInitParams") final Object initParams)
            throws Exception {
        final ReactContext current = mManager.getCurrentReactContext();
        if (current != null) {
            ReflectionHelpers.callInstanceMethod(mManager, "tearDownReactContext",
                    ClassParameter.from(ReactContext.class, current));
            ReflectionHelpers.setField(mManager, "mCurrentReactContext", null);
        }
        JsEvents.clear();
        final JSBundleLoader bundleLoader = ReflectionHelpers.callInstanceMethod(initParams, "getJsBundleLoader");
        final Context applicationContext = ReflectionHelpers.getField(mManager, "mApplicationContext");
        final JSExceptionHandler managerHandler = ReflectionHelpers.getField(mManager, "mJSExceptionHandler");
        final JSExceptionHandler exceptionHandler = managerHandler != null ? managerHandler : mManager.getDevSupportManager();
        final List<ReactPackage> packages = ReflectionHelpers.getField(mManager, "mPackages");

        ReflectionHelpers.setField(mManager, "mHasStartedCreatingInitialContext", true);
        final ReactApplicationContext reactContext = new ReactApplicationContext(applicationContext);
        reactContext.setJSExceptionHandler(exceptionHandler);
        final NativeModuleRegistry registry = ReflectionHelpers.callInstanceMethod(mManager, "processPackages",
                ClassParameter.from(ReactApplicationContext.class, reactContext),
                ClassParameter.from(List.class, packages),
                ClassParameter.from(boolean.class, false));
        final HostCatalystInstance catalystInstance = new HostCatalystInstance(registry, exceptionHandler);
        reactContext.initializeWithInstance(catalystInstance.mInstance);
        bundleLoader.loadScript(catalystInstance.mInstance);
        ReflectionHelpers.callInstanceMethod(mManager, "setupReactContext",
                ClassParameter.from(ReactApplicationContext.class, reactContext));
        catalystInstance.awaitModulesInitialized();
    }
}
