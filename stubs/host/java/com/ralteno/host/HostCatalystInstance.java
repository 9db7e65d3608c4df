package com.ralteno.host;

import android.content.res.AssetManager;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.JSIModule;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.JavaScriptModuleRegistry;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeArrayInterface;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.RuntimeExecutor;
import com.facebook.react.bridge.RuntimeScheduler;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.QueueThreadExceptionHandler;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for React Native's CatalystInstanceImpl (the bridge to the JavaScript engine, which
 * can't load in a JVM): it holds the native modules ReactInstanceManager built, initialises and
 * destroys them on its own "native_modules" thread as the bridge does, runs the JS queue on the
 * main looper, and its JS modules hand each call to JsEvents instead of a JavaScript engine.
 */
final class HostCatalystInstance implements CatalystInstance {
    private final NativeModuleRegistry mRegistry;
    private final JSBundleLoader mBundleLoader;
    private final ReactQueueConfiguration mQueueConfiguration;
    private final JavaScriptModuleRegistry mJSModuleRegistry = new JavaScriptModuleRegistry();
    private final JavaScriptContextHolder mContextHolder = new JavaScriptContextHolder(0);
    private volatile String mSourceURL;
    private boolean mJSBundleHasLoaded;
    private boolean mInitialized;
    private Future<Void> mModulesInitialized;
    private volatile boolean mDestroyed;

    HostCatalystInstance(final NativeModuleRegistry registry, final JSBundleLoader bundleLoader,
                         final JSExceptionHandler exceptionHandler) {
        mRegistry = registry;
        mBundleLoader = bundleLoader;
        // What fails on the native modules thread is handed to the main thread, where a test sees
        // it, instead of ending the JVM through the app's uncaught-exception handler (ACRA).
        final QueueThreadExceptionHandler handler = new QueueThreadExceptionHandler() {
            @Override
            public void handleException(final Exception e) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exceptionHandler.handleException(e);
                    }
                });
            }
        };
        mQueueConfiguration = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.builder()
                .setJSQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec())
                .setNativeModulesQueueThreadSpec(MessageQueueThreadSpec.newBackgroundThreadSpec("native_modules"))
                .build(), handler);
    }

    @Override
    public void runJSBundle() {
        if (mJSBundleHasLoaded) {
            throw new AssertionError("JS bundle was already loaded!");
        }
        mBundleLoader.loadScript(this);
        mJSBundleHasLoaded = true;
    }

    @Override
    public boolean hasRunJSBundle() {
        return mJSBundleHasLoaded;
    }

    @Override
    public String getSourceURL() {
        return mSourceURL;
    }

    @Override
    public void loadScriptFromAssets(final AssetManager assetManager, final String assetURL, final boolean loadSynchronously) {
        mSourceURL = assetURL;
    }

    @Override
    public void loadScriptFromFile(final String fileName, final String sourceURL, final boolean loadSynchronously) {
        mSourceURL = sourceURL;
    }

    @Override
    public void loadSplitBundleFromFile(final String fileName, final String sourceURL) {
    }

    @Override
    public void setSourceURLs(final String deviceURL, final String remoteURL) {
        mSourceURL = deviceURL;
    }

    @Override
    public void callFunction(final String module, final String method, final NativeArray arguments) {
        if (!mDestroyed) {
            JsEvents.record(module, method, arguments);
        }
    }

    @Override
    public void invokeCallback(final int callbackID, final NativeArrayInterface arguments) {
        throw new UnsupportedOperationException("no JavaScript callbacks in the stand-in");
    }

    @Override
    public void initialize() {
        if (mInitialized) {
            throw new AssertionError("This catalyst instance has already been initialized");
        }
        mInitialized = true;
        mModulesInitialized = mQueueConfiguration.getNativeModulesQueueThread().callOnQueue(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    ReflectionHelpers.callInstanceMethod(mRegistry, "notifyJSInstanceInitialized");
                } catch (final Error e) {
                    // an Error would end this thread and, through ACRA's handler, the JVM
                    throw new RuntimeException(e);
                }
                return null;
            }
        });
    }

    /** Waits until the native modules thread has initialised every module; rethrows what failed there. */
    void awaitModulesInitialized() throws Exception {
        try {
            mModulesInitialized.get(30, TimeUnit.SECONDS);
        } catch (final ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    @Override
    public void destroy() {
        UiThreadUtil.assertOnUiThread();
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        mQueueConfiguration.getNativeModulesQueueThread().runOnQueue(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(mRegistry, "notifyJSInstanceDestroy");
                mContextHolder.clear();
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mQueueConfiguration.destroy();
                    }
                });
            }
        });
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public ReactQueueConfiguration getReactQueueConfiguration() {
        return mQueueConfiguration;
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return mJSModuleRegistry.getJavaScriptModule(this, jsInterface);
    }

    /**
     * React Native finds a module by class through its @ReactModule name; the project's modules have
     * none, so for those the stand-in looks for the module of that class.
     */
    @Override
    public <T extends NativeModule> boolean hasNativeModule(final Class<T> nativeModuleInterface) {
        return findNativeModule(nativeModuleInterface) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(final Class<T> nativeModuleInterface) {
        return (T) findNativeModule(nativeModuleInterface);
    }

    private NativeModule findNativeModule(final Class<? extends NativeModule> nativeModuleInterface) {
        final ReactModule annotation = nativeModuleInterface.getAnnotation(ReactModule.class);
        if (annotation != null) {
            return getNativeModule(annotation.name());
        }
        for (final NativeModule module : mRegistry.getAllModules()) {
            if (module.getClass() == nativeModuleInterface) {
                return module;
            }
        }
        return null;
    }

    @Override
    public NativeModule getNativeModule(final String moduleName) {
        return mRegistry.hasModule(moduleName) ? mRegistry.getModule(moduleName) : null;
    }

    @Override
    public Collection<NativeModule> getNativeModules() {
        return mRegistry.getAllModules();
    }

    @Override
    public JSIModule getJSIModule(final JSIModuleType moduleType) {
        throw new IllegalArgumentException("Unable to find JSIModule for class " + moduleType);
    }

    @Override
    public JavaScriptContextHolder getJavaScriptContextHolder() {
        return mContextHolder;
    }

    /** There is no JavaScript runtime to call into: no invoker. */
    @Override
    public CallInvokerHolder getJSCallInvokerHolder() {
        return null;
    }

    @Override
    public CallInvokerHolder getNativeCallInvokerHolder() {
        return null;
    }

    @Override
    public void handleMemoryPressure(final int level) {
    }

    @Override
    public void extendNativeModules(final NativeModuleRegistry modules) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addBridgeIdleDebugListener(final NotThreadSafeBridgeIdleDebugListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeBridgeIdleDebugListener(final NotThreadSafeBridgeIdleDebugListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerSegment(final int segmentId, final String path) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGlobalVariable(final String propName, final String jsonValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RuntimeExecutor getRuntimeExecutor() {
        throw new UnsupportedOperationException();
    }

    @Override
    public RuntimeScheduler getRuntimeScheduler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addJSIModules(final List<JSIModuleSpec> jsiModules) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTurboModuleManager(final JSIModule getter) {
        throw new UnsupportedOperationException();
    }
}
