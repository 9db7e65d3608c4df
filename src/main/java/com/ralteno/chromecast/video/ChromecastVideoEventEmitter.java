/*
 * Turns playback changes of a ChromecastVideoView into React direct events addressed by the view's
 * id. Each method builds a payload map and hands it to the one emit helper.
 */
package com.ralteno.chromecast.video;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Direct events with RCTVLCCastVideoView's payloads (times in milliseconds).
 */
final class ChromecastVideoEventEmitter {
    private final ChromecastVideoView mVideoView;
    private final ThemedReactContext mReactContext;

    ChromecastVideoEventEmitter(ChromecastVideoView videoView, ThemedReactContext reactContext) {
        mVideoView = videoView;
        mReactContext = reactContext;
    }

    void emitOnPlaying(long duration) {
        WritableMap event = Arguments.createMap();
        // The millisecond duration goes to JS as a double number.
        event.putDouble("duration", duration);
        emit(ChromecastVideoEvents.ON_PLAYING_EVENT, event);
    }

    void emitOnPaused() {
        emit(ChromecastVideoEvents.ON_PAUSED_EVENT, Arguments.createMap());
    }

    void emitOnEndReached() {
        emit(ChromecastVideoEvents.ON_END_REACHED_EVENT, Arguments.createMap());
    }

    void emitOnError(String message) {
        WritableMap event = Arguments.createMap();
        event.putString("message", message);
        // Every error sent from here is marked critical, whether the load failed, playback failed
        // or no device was connected.
        event.putBoolean("isCritical", true);
        emit(ChromecastVideoEvents.ON_ERROR_EVENT, event);
    }

    void emitOnTimeChanged(long time) {
        WritableMap event = Arguments.createMap();
        // Milliseconds again, e.g. 90000 for a position of 1 min 30 s.
        event.putDouble("time", time);
        emit(ChromecastVideoEvents.ON_TIME_CHANGED_EVENT, event);
    }

    private void emit(String eventName, WritableMap event) {
        // The id is read at each send, so events reach whatever React tag the view holds then. The
        // name must be one the manager exports as a direct event.
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mVideoView.getId(), eventName, event);
    }
}
