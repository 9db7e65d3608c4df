/*
 * Listens to a YouTube player through YouTubeVideoListener and forwards each callback as a React
 * direct event tagged with the view's id. Duration and time go out as doubles and errors as an int
 * code.
 */
package com.ralteno.rctyoutubevideo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ralteno.youtubevideo.YouTubeVideoListener;

final class RCTYoutubeVideoEventEmitter implements YouTubeVideoListener {
    private final RCTYouTubeVideoView mVideoView;
    private final ThemedReactContext mReactContext;

    RCTYoutubeVideoEventEmitter(RCTYouTubeVideoView videoView, ThemedReactContext reactContext) {
        mVideoView = videoView;
        mReactContext = reactContext;
    }

    @Override
    public void onReady() {
        emit(RCTYoutubeVideoEvents.ON_READY_EVENT, Arguments.createMap());
    }

    @Override
    public void onPlaying(double duration) {
        WritableMap event = Arguments.createMap();
        // Passed on as given, with no unit conversion.
        event.putDouble("duration", duration);
        emit(RCTYoutubeVideoEvents.ON_PLAYING_EVENT, event);
    }

    @Override
    public void onPaused() {
        emit(RCTYoutubeVideoEvents.ON_PAUSED_EVENT, Arguments.createMap());
    }

    @Override
    public void onEnded() {
        emit(RCTYoutubeVideoEvents.ON_ENDED_EVENT, Arguments.createMap());
    }

    @Override
    public void onError(int code) {
        WritableMap event = Arguments.createMap();
        // The code is forwarded unchanged; nothing on this side interprets it.
        event.putInt("code", code);
        emit(RCTYoutubeVideoEvents.ON_ERROR_EVENT, event);
    }

    @Override
    public void onTimeChanged(double time) {
        WritableMap event = Arguments.createMap();
        event.putDouble("time", time);
        emit(RCTYoutubeVideoEvents.ON_TIME_CHANGED_EVENT, event);
    }

    private void emit(String eventName, WritableMap event) {
        // Reads the view's id at send time and fetches the JS emitter module for each event.
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mVideoView.getId(), eventName, event);
    }
}
