package com.ralteno.vlc.video;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.videolan.libvlc.MediaPlayer;

// The view's direct events, with the cast view's payloads (times in ms, tracks as {id, name}).
final class VLCVideoEventEmitter {
    private final VLCVideoView mVideoView;
    private final ThemedReactContext mReactContext;

    VLCVideoEventEmitter(VLCVideoView videoView, ThemedReactContext reactContext) {
        mVideoView = videoView;
        mReactContext = reactContext;
    }

    void emitOnBuffering(long buffering) {
        emitNumber(VLCVideoEvents.ON_BUFFERING_EVENT, "buffering", buffering);
    }

    void emitOnPlaying(long duration) {
        emitNumber(VLCVideoEvents.ON_PLAYING_EVENT, "duration", duration);
    }

    void emitOnPaused() {
        emit(VLCVideoEvents.ON_PAUSED_EVENT, Arguments.createMap());
    }

    void emitOnEndReached() {
        emit(VLCVideoEvents.ON_END_REACHED_EVENT, Arguments.createMap());
    }

    void emitOnError(String message, boolean isCritical) {
        WritableMap event = Arguments.createMap();
        event.putString("message", message);
        event.putBoolean("isCritical", isCritical);
        emit(VLCVideoEvents.ON_ERROR_EVENT, event);
    }

    void emitOnTimeChanged(long time) {
        emitNumber(VLCVideoEvents.ON_TIME_CHANGED_EVENT, "time", time);
    }

    void emitOnSeekRequested(long time) {
        emitNumber(VLCVideoEvents.ON_SEEK_REQUESTED_EVENT, "time", time);
    }

    void emitOnSeekPerformed() {
        emit(VLCVideoEvents.ON_SEEK_PERFORMED_EVENT, Arguments.createMap());
    }

    void emitOnSubtitleTracksChanged(MediaPlayer.TrackDescription[] tracks) {
        emitTracks(VLCVideoEvents.ON_SUBTITLE_TRACKS_CHANGED_EVENT, "subtitleTracks", tracks);
    }

    void emitOnAudioTracksChanged(MediaPlayer.TrackDescription[] tracks) {
        emitTracks(VLCVideoEvents.ON_AUDIO_TRACKS_CHANGED_EVENT, "audioTracks", tracks);
    }

    void emitOnSelectedSubtitleTrackIdChanged(int id) {
        emitId(VLCVideoEvents.ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT, id);
    }

    void emitOnSelectedAudioTrackIdChanged(int id) {
        emitId(VLCVideoEvents.ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT, id);
    }

    private void emitNumber(String eventName, String key, long value) {
        WritableMap event = Arguments.createMap();
        event.putDouble(key, value);
        emit(eventName, event);
    }

    private void emitId(String eventName, int id) {
        WritableMap event = Arguments.createMap();
        event.putInt("id", id);
        emit(eventName, event);
    }

    // libvlc gives null when the media has no tracks of a kind; JavaScript then gets an empty list.
    private void emitTracks(String eventName, String key, MediaPlayer.TrackDescription[] tracks) {
        WritableArray array = Arguments.createArray();
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            WritableMap item = Arguments.createMap();
            item.putInt("id", tracks[i].id);
            item.putString("name", tracks[i].name);
            array.pushMap(item);
        }
        WritableMap event = Arguments.createMap();
        event.putArray(key, array);
        emit(eventName, event);
    }

    private void emit(String eventName, WritableMap event) {
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mVideoView.getId(), eventName, event);
    }
}
