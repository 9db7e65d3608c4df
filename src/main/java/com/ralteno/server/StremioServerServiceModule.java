/*
 * Lets script code start and stop StremioServerService from React Native. Each call builds an
 * explicit intent naming that service and passes it to the context.
 */
package com.ralteno.server;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

final class StremioServerServiceModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = StremioServerServiceModule.class.getSimpleName();

    public StremioServerServiceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void start() {
        final ReactApplicationContext context = getReactApplicationContext();
        final Intent intent = new Intent(context, StremioServerService.class);
        // On newer Android versions a service started this way must call startForeground soon
        // after starting; ContextCompat uses a plain start on older ones.
        ContextCompat.startForegroundService(context, intent);
    }

    @ReactMethod
    public void stop() {
        final ReactApplicationContext context = getReactApplicationContext();
        final Intent intent = new Intent(context, StremioServerService.class);
        // An intent naming the same service class stops the instance that start launched.
        context.stopService(intent);
    }
}
