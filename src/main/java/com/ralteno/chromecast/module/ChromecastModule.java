/*
 * A React Native module that lets JS ask for the current Cast state through a promise. The call
 * moves to the UI thread, reads the shared CastContext there and resolves with the state's string
 * form.
 */
package com.ralteno.chromecast.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.ralteno.chromecast.ChromecastUtils;

public final class ChromecastModule extends ReactContextBaseJavaModule {
    public ChromecastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module as ChromecastModule, the class's simple name.
        return ChromecastModule.class.getSimpleName();
    }

    @ReactMethod
    public void getCastState(final Promise promise) {
        // The Cast framework answers only on the main thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CastContext castContext = ChromecastUtils.getCastContext();
                // Resolves with "UNAVAILABLE" when no CastContext can be had, so the promise is
                // never rejected.
                promise.resolve(castContext != null ? CastState.toString(castContext.getCastState()) : "UNAVAILABLE");
            }
        });
    }
}
