package com.ralteno.host;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.JavaScriptModuleRegistry;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.module.annotations.ReactModule;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for React Native's CatalystInstanceImpl, the bridge to the JavaScript engine: modules
 * start and end on a "native_modules" thread as there; calls into JavaScript go to JsEvents.
 */
final class HostCatalystInstance implements InvocationHandler {
    final CatalystInstance mInstance = (CatalystInstance) Proxy.newProxyInstance(
            CatalystInstance.class.getClassLoader(), new Class<?>[] {CatalystInstance.class}, this);
    private final NativeModuleRegistry mRegistry;
    /**
     * The JavaScript queue here is the main thread, where React Native's own CatalystInstanceImpl
     * runs JavaScript on a background thread of its own.
     */
    private final ReactQueueConfiguration mQueueConfiguration;
    private final JavaScriptModuleRegistry mJSModuleRegistry = new JavaScriptModuleRegistry();
    /**
     * The holder wraps 0 rather than the pointer of a running JavaScript engine, as
     * CatalystInstanceImpl's does, so code that reads it reaches no engine.
     */
    private final JavaScriptContextHolder mContextHolder = new JavaScriptContextHolder(0);
    private Future<Void> mModulesInitialized;
    private volatile boolean mDestroyed;

    HostCatalystInstance(final NativeModuleRegistry registry, final JSExceptionHandler exceptionHandler) {
        mRegistry = registry;
        // failures on native_modules go to the main thread, where a test sees them, not to ACRA
        mQueueConfiguration = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.builder()
                .setJSQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec())
                .setNativeModulesQueueThreadSpec(MessageQueueThreadSpec.newBackgroundThreadSpec("native_modules"))
                .build(), e -> UiThreadUtil.runOnUiThread(() -> exceptionHandler.handleException(e)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Exception {
        switch (method.getName()) {
            case "callFunction":
                if (!mDestroyed) {
                    JsEvents.record((String) args[0], (String) args[1], (NativeArray) args[2]);
                }
                return null;
            case "initialize":
                mModulesInitialized = mQueueConfiguration.getNativeModulesQueueThread().callOnQueue(() -> {
                    try {
                        ReflectionHelpers.callInstanceMethod(mRegistry, "notifyJSInstanceInitialized");
                    } catch (final Error e) {
                        // an Error would end this thread and, through ACRA's handler, the JVM
                        throw new RuntimeException(e);
                    }
                    return null;
                });
                return null;
            case "destroy":
                if (!mDestroyed) {
                    mDestroyed = true;
                    mQueueConfiguration.getNativeModulesQueueThread().runOnQueue(() -> {
                        ReflectionHelpers.callInstanceMethod(mRegistry, "notifyJSInstanceDestroy");
                        mContextHolder.clear();
                        UiThreadUtil.runOnUiThread(mQueueConfiguration::destroy);
                    });
                }
                return null;
            case "isDestroyed":
                return mDestroyed;
            case "getReactQueueConfiguration":
                return mQueueConfiguration;
            case "getJSModule":
                return mJSModuleRegistry.getJavaScriptModule(mInstance, (Class) args[0]);
            case "getNativeModule":
                return getNativeModule(args[0]);
            case "getNativeModules":
                return mRegistry.getAllModules();
            case "getJavaScriptContextHolder":
                return mContextHolder;
            case "equals":
                return proxy == args[0];
            case "hashCode":
            case "toString":
                return method.invoke(this, args);
            case "loadScriptFromAssets": // there is no JavaScript to load or call into
            // Unlike CatalystInstanceImpl, no call invoker holder is handed out (null is returned)
            // and memory pressure reaches no engine.
            case "getJSCallInvokerHolder":
            case "handleMemoryPressure":
                return null;
            // Any other CatalystInstance method throws here, where CatalystInstanceImpl implements
            // it.
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }

    /** Rethrows what failed in the modules' initialisation. */
    void awaitModulesInitialized() throws Exception {
        try {
            mModulesInitialized.get(30, TimeUnit.SECONDS);
        } catch (final ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** By name, or by class through its @ReactModule name or else (the project's modules) its class. */
    private NativeModule getNativeModule(final Object nameOrClass) {
        final ReactModule annotation = nameOrClass instanceof Class
                ? ((Class<?>) nameOrClass).getAnnotation(ReactModule.class) : null;
        if (annotation != null) {
            return getNativeModule(annotation.name());
        } else if (nameOrClass instanceof String) {
            return mRegistry.hasModule((String) nameOrClass) ? mRegistry.getModule((String) nameOrClass) : null;
        }
        for (final NativeModule module : mRegistry.getAllModules()) {
            if (module.getClass() == nameOrClass) {
                return module;
            }
        }
        return null;
    }
}
