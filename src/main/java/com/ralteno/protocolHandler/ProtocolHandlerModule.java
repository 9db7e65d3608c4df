/*
 * Bridges Android intents to JavaScript by turning VIEW intents that carry a data URI into a map
 * with "url" and "type" keys. When the activity receives a new intent, that map is emitted as a
 * device event, and JavaScript can also request the current activity's intent through a promise.
 * Activity results are passed on to IntentManagerModule. The emitter is fetched and the listener
 * registered only in initialize, so no intents are forwarded before then.
 */
package com.ralteno.protocolHandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralteno.intentmanager.IntentManagerModule;

final class ProtocolHandlerModule extends ReactContextBaseJavaModule {
    private final ActivityEventListener mActivityEventListener = new ActivityEventListener() {
        @Override
        public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
            IntentManagerModule.handleActivityResult(requestCode, resultCode, intent);
        }
        @Override
        public void onNewIntent(final Intent intent) {
            try {
                final WritableMap intentData = extractIntentData(intent);
                // Non-VIEW intents produce a null map, so listeners still get the event with a
                // null payload; when extraction throws, nothing is emitted.
                mDeviceEventEmitter.emit("stremio:onNewIntent", intentData);
            } catch (Exception e) {
            }
        }
    };

    private DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter;

    public ProtocolHandlerModule(final ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The emitter is set before the listener is registered on the next line, so onNewIntent
        // never sees it unset.
        mDeviceEventEmitter = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        getReactApplicationContext().addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "ProtocolHandler";
    }

    @ReactMethod
    public void getIntent(final Promise promise) {
        final Activity currentActivity = getCurrentActivity();
        // With no activity the promise resolves to null rather than rejecting, the same result
        // JavaScript gets for a non-VIEW intent.
        if (currentActivity == null) {
            promise.resolve(null);
            return;
        }
        // The intent is read on the UI thread, and the promise is settled from inside this
        // runnable, not from the calling thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Intent intent = currentActivity.getIntent();
                    final WritableMap intentData = extractIntentData(intent);
                    promise.resolve(intentData);
                } catch (Exception e) {
                    promise.reject(new JSApplicationIllegalArgumentException("Could not get the intent: " + e.getMessage()));
                }
            }
        });
    }

    /**
     * Returns null for a null intent, a non-VIEW action or a VIEW without data. A VIEW intent with
     * a data URI but no MIME type yields the URI string under "url" and a null "type".
     */
    private WritableMap extractIntentData(final Intent intent) throws Exception {
        if (intent == null) {
            return null;
        }
        final String action = intent.getAction();
        final Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            final String url = uri.toString();
            final String type = intent.getType();
            final WritableMap intentData = Arguments.createMap();
            intentData.putString("url", url);
            intentData.putString("type", type);
            return intentData;
        }
        return null;
    }
}
