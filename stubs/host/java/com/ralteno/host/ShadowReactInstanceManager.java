package com.ralteno.host;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * Stand-in for the JavaScript engine's start: makes the React context on the UI thread as
 * createReactContext does, with a HostCatalystInstance; returns when its modules are initialised.
 */
@Implements(value = ReactInstanceManager.class, isInAndroidSdk = false)
public class ShadowReactInstanceManager {
    @RealObject
    private ReactInstanceManager mManager;

    @Implementation
    protected void runCreateReactContextOnNewThread(
            @ClassName("com.facebook.react.ReactInstanceManager$ReactContextInitParams") final Object initParams)
            throws Exception {
        // Calls kept from an earlier context are dropped, so JsEvents holds only this context's
        // calls.
        JsEvents.clear();
        final JSBundleLoader bundleLoader = ReflectionHelpers.callInstanceMethod(initParams, "getJsBundleLoader");
        final JSExceptionHandler managerHandler = ReflectionHelpers.getField(mManager, "mJSExceptionHandler");
        final JSExceptionHandler exceptionHandler = managerHandler != null ? managerHandler : mManager.getDevSupportManager();

        // Unlike ReactInstanceManager, no new thread is started: the context is built and set up
        // on the caller's thread.
        ReflectionHelpers.setField(mManager, "mHasStartedCreatingInitialContext", true);
        final ReactApplicationContext reactContext = new ReactApplicationContext(
                ReflectionHelpers.<Context>getField(mManager, "mApplicationContext"));
        reactContext.setJSExceptionHandler(exceptionHandler);
        final NativeModuleRegistry registry = ReflectionHelpers.callInstanceMethod(mManager, "processPackages",
                ClassParameter.from(ReactApplicationContext.class, reactContext),
                ClassParameter.from(List.class, ReflectionHelpers.getField(mManager, "mPackages")),
                ClassParameter.from(boolean.class, false));
        final HostCatalystInstance catalystInstance = new HostCatalystInstance(registry, exceptionHandler);
        reactContext.initializeWithInstance(catalystInstance.mInstance);
        bundleLoader.loadScript(catalystInstance.mInstance);
        ReflectionHelpers.callInstanceMethod(mManager, "setupReactContext",
                ClassParameter.from(ReactApplicationContext.class, reactContext));
        // Blocks for up to 30 seconds and rethrows a module's initialisation failure, where the
        // real call returns once its thread has started.
        catalystInstance.awaitModulesInitialized();
    }
}
