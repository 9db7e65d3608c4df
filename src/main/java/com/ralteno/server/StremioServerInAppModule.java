/*
 * Exposes the in-process server to script code in React Native. Script calls start and dispatch,
 * which go straight to StremioServer; server messages come back as device events named by the
 * ON_MESSAGE constant, with channel and message keys. The module registers its listener in
 * initialize and removes it when the React instance is destroyed.
 */
package com.ralteno.server;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

final class StremioServerInAppModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = StremioServerInAppModule.class.getSimpleName();

    /**
     * Assigned in initialize before the listener is registered, so the listener never finds it
     * null.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter;
    private final StremioServer.OnMessageListener mOnMessageListener = new StremioServer.OnMessageListener() {
        @Override
        public void onMessage(String channel, String message) {
            final WritableMap messageWritableMap = Arguments.createMap();
            messageWritableMap.putString(StremioServerInAppEvents.ON_MESSAGE_CHANNEL_PROP, channel);
            messageWritableMap.putString(StremioServerInAppEvents.ON_MESSAGE_MESSAGE_PROP, message);
            // Emitted on the thread that delivered the message from native code.
            mDeviceEventEmitter.emit(StremioServerInAppEvents.ON_MESSAGE, messageWritableMap);
        }
    };

    public StremioServerInAppModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = MapBuilder.newHashMap();
        // Script side reads this constant to subscribe under exactly the name emitted above.
        constants.put("ON_MESSAGE", StremioServerInAppEvents.ON_MESSAGE);
        return constants;
    }

    @Override
    public void initialize() {
        super.initialize();

        final ReactApplicationContext context = getReactApplicationContext();
        mDeviceEventEmitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        StremioServer.addListener(mOnMessageListener);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        StremioServer.removeListener(mOnMessageListener);
    }

    @ReactMethod
    public void start() {
        // Repeat calls do nothing, since StremioServer starts only once per process.
        StremioServer.start(getReactApplicationContext());
    }

    @ReactMethod
    public void dispatch(String channel, String message) {
        StremioServer.dispatch(channel, message);
    }
}
