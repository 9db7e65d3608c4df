/*
 * Turns player state changes into React Native events addressed to one video view. Each public
 * method builds a WritableMap payload. The payload is an empty map, a single number under a fixed
 * key, an error message with a criticality flag, or an array of id/name track objects. Every path
 * ends in the private emit(String, WritableMap). That method sends the map through RCTEventEmitter
 * with the view's id and an event name from VLCCastVideoEvents.
 */
package com.ralteno.vlccast;

import android.util.Pair;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.List;

final class VLCCastVideoEventEmitter {
    private final VLCCastVideoView mVideoView;
    private final ThemedReactContext mReactContext;

    VLCCastVideoEventEmitter(VLCCastVideoView videoView, ThemedReactContext reactContext) {
        mVideoView = videoView;
        mReactContext = reactContext;
    }

    void emitOnBuffering(long buffering) {
        emit(VLCCastVideoEvents.ON_BUFFERING_EVENT, "buffering", buffering);
    }

    void emitOnPlaying(long duration) {
        emit(VLCCastVideoEvents.ON_PLAYING_EVENT, "duration", duration);
    }

    void emitOnPaused() {
        emit(VLCCastVideoEvents.ON_PAUSED_EVENT, Arguments.createMap());
    }

    void emitOnEndReached() {
        emit(VLCCastVideoEvents.ON_END_REACHED_EVENT, Arguments.createMap());
    }

    void emitOnError(String message, boolean isCritical) {
        WritableMap event = Arguments.createMap();
        event.putString("message", message);
        event.putBoolean("isCritical", isCritical);
        emit(VLCCastVideoEvents.ON_ERROR_EVENT, event);
    }

    void emitOnTimeChanged(long time) {
        emit(VLCCastVideoEvents.ON_TIME_CHANGED_EVENT, "time", time);
    }

    void emitOnSeekRequested(long time) {
        emit(VLCCastVideoEvents.ON_SEEK_REQUESTED_EVENT, "time", time);
    }

    void emitOnSeekPerformed() {
        emit(VLCCastVideoEvents.ON_SEEK_PERFORMED_EVENT, Arguments.createMap());
    }

    void emitOnSubtitleTracksChanged(List<Pair<Integer, String>> tracks) {
        emit(VLCCastVideoEvents.ON_SUBTITLE_TRACKS_CHANGED_EVENT, "subtitleTracks", tracks);
    }

    void emitOnAudioTracksChanged(List<Pair<Integer, String>> tracks) {
        emit(VLCCastVideoEvents.ON_AUDIO_TRACKS_CHANGED_EVENT, "audioTracks", tracks);
    }

    void emitOnSelectedSubtitleTrackIdChanged(int id) {
        emit(VLCCastVideoEvents.ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT, "id", id);
    }

    void emitOnSelectedAudioTrackIdChanged(int id) {
        emit(VLCCastVideoEvents.ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT, "id", id);
    }

    /**
     * Longs and ints are widened to double, so JavaScript receives a time of 1500 as 1500.0. Longs
     * beyond 2^53 are rounded.
     */
    private void emit(String eventName, String key, double value) {
        WritableMap event = Arguments.createMap();
        event.putDouble(key, value);
        emit(eventName, event);
    }

    /**
     * Each Pair becomes an {id, name} object, in list order, and an empty list sends an empty
     * array. track.first is unboxed by putInt, so a null id throws.
     */
    private void emit(String eventName, String key, List<Pair<Integer, String>> tracks) {
        WritableArray array = Arguments.createArray();
        for (Pair<Integer, String> track : tracks) {
            WritableMap item = Arguments.createMap();
            item.putInt("id", track.first);
            item.putString("name", track.second);
            array.pushMap(item);
        }
        WritableMap event = Arguments.createMap();
        event.putArray(key, array);
        emit(eventName, event);
    }

    private void emit(String eventName, WritableMap event) {
        // The view id is read when the event is sent, not when the emitter is built, so events go
        // to whatever tag the view has at that moment.
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mVideoView.getId(), eventName, event);
    }
}
