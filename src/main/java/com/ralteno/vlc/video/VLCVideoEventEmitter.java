package com.ralteno.vlc.video;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.videolan.libvlc.MediaPlayer;

/**
 * Sends the player view's events to JavaScript as direct events of that view, with the cast
 * view's payloads (times in milliseconds, tracks as {id, name}).
 */
final class VLCVideoEventEmitter {
    private final VLCVideoView mVideoView;
    private final ThemedReactContext mReactContext;

    VLCVideoEventEmitter(VLCVideoView videoView, ThemedReactContext reactContext) {
        mVideoView = videoView;
        mReactContext = reactContext;
    }

    void emitOnBuffering(long buffering) {
        WritableMap event = Arguments.createMap();
        event.putDouble("buffering", buffering);
        emit(VLCVideoEvents.ON_BUFFERING_EVENT, event);
    }

    void emitOnPlaying(long duration) {
        WritableMap event = Arguments.createMap();
        event.putDouble("duration", duration);
        emit(VLCVideoEvents.ON_PLAYING_EVENT, event);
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
        WritableMap event = Arguments.createMap();
        event.putDouble("time", time);
        emit(VLCVideoEvents.ON_TIME_CHANGED_EVENT, event);
    }

    void emitOnSeekRequested(long time) {
        WritableMap event = Arguments.createMap();
        event.putDouble("time", time);
        emit(VLCVideoEvents.ON_SEEK_REQUESTED_EVENT, event);
    }

    void emitOnSeekPerformed() {
        emit(VLCVideoEvents.ON_SEEK_PERFORMED_EVENT, Arguments.createMap());
    }

    void emitOnSubtitleTracksChanged(MediaPlayer.TrackDescription[] tracks) {
        WritableMap event = Arguments.createMap();
        event.putArray("subtitleTracks", tracksArray(tracks));
        emit(VLCVideoEvents.ON_SUBTITLE_TRACKS_CHANGED_EVENT, event);
    }

    void emitOnAudioTracksChanged(MediaPlayer.TrackDescription[] tracks) {
        WritableMap event = Arguments.createMap();
        event.putArray("audioTracks", tracksArray(tracks));
        emit(VLCVideoEvents.ON_AUDIO_TRACKS_CHANGED_EVENT, event);
    }

    void emitOnSelectedSubtitleTrackIdChanged(int id) {
        WritableMap event = Arguments.createMap();
        event.putInt("id", id);
        emit(VLCVideoEvents.ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT, event);
    }

    void emitOnSelectedAudioTrackIdChanged(int id) {
        WritableMap event = Arguments.createMap();
        event.putInt("id", id);
        emit(VLCVideoEvents.ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT, event);
    }

    // libvlc gives null when the media has no tracks of a kind; JavaScript then gets an empty list.
    private static WritableArray tracksArray(MediaPlayer.TrackDescription[] tracks) {
        WritableArray array = Arguments.createArray();
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            WritableMap item = Arguments.createMap();
            item.putInt("id", tracks[i].id);
            item.putString("name", tracks[i].name);
            array.pushMap(item);
        }

        return array;
    }

    private void emit(String eventName, WritableMap event) {
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mVideoView.getId(), eventName, event);
    }
}
