package com.ralteno.vlc;

import android.view.View;

import androidx.databinding.ObservableField;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ralteno.vlc.video.VLCVideoCallbackManager;
import com.ralteno.vlc.video.VLCVideoEvents;
import com.ralteno.vlc.video.VLCVideoView;

import java.util.Map;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.RendererItem;

/**
 * Creates VLCVideoView instances, the player's twin of VLCCastVideoViewManager: same media prop,
 * commands and events, with the player's own event names.
 */
final class VLCVideoViewManager extends SimpleViewManager<VLCVideoView> {
    private static final String REACT_REGISTRATION_NAME = "registrationName";
    /**
     * Resolves to "RCTVLCVideoView".
     */
    private static final String REACT_CLASS = "RCT" + VLCVideoView.class.getSimpleName();

    private final LibVLC mLibVLC;
    private final View.OnKeyListener mOnKeyListener;
    private final VLCVideoCallbackManager mCallbackManager;
    private final ObservableField<RendererItem> mSelectedRenderer;

    VLCVideoViewManager(LibVLC libVLC, View.OnKeyListener onKeyListener, VLCVideoCallbackManager callbackManager,
                        ObservableField<RendererItem> selectedRenderer) {
        mLibVLC = libVLC;
        mOnKeyListener = onKeyListener;
        mCallbackManager = callbackManager;
        mSelectedRenderer = selectedRenderer;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // These ids must match the cases in receiveCommand.
        Map<String, Integer> map = MapBuilder.newHashMap();

        map.put("play", 1);
        map.put("pause", 2);
        map.put("seek", 3);

        return map;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> map = MapBuilder.newHashMap();

        for (Object eventName : eventNames().values()) {
            map.put((String) eventName, MapBuilder.of(REACT_REGISTRATION_NAME, eventName));
        }

        return map;
    }

    @Override
    public Map<String, Object> getExportedViewConstants() {
        return eventNames();
    }

    @Override
    public void receiveCommand(VLCVideoView view, int commandIndex, ReadableArray commandArgs) {
        // Unknown command ids are ignored.
        switch (commandIndex) {
            case 1:
                view.play();
                break;

            case 2:
                view.pause();
                break;

            case 3:
                // seek needs a numeric first argument. Anything else makes the command a no-op.
                if (commandArgs == null || commandArgs.size() <= 0 || commandArgs.isNull(0) || commandArgs.getType(0) != ReadableType.Number) {
                    break;
                }
                view.seek((long) commandArgs.getDouble(0));
                break;
        }
    }

    /**
     * Setting the prop loads and, with autoplay, plays. Without a string sourceUrl the whole prop is
     * ignored. Optional fields fall back like the cast view's: startTime 0, autoplay true,
     * hwDecoderMode 1, title "", track ids -1.
     */
    @ReactProp(name = "media")
    public void loadMedia(VLCVideoView view, ReadableMap media) {
        if (media == null || !media.hasKey("sourceUrl") || media.isNull("sourceUrl") || media.getType("sourceUrl") != ReadableType.String)
            return;

        view.loadMedia(
                media.getString("sourceUrl"),

                media.hasKey("startTime") && !media.isNull("startTime") && media.getType("startTime") == ReadableType.Number ? (long) media.getDouble("startTime") : 0,

                media.hasKey("autoplay") && !media.isNull("autoplay") && media.getType("autoplay") == ReadableType.Boolean ? media.getBoolean("autoplay") : true,

                media.hasKey("hwDecoderMode") && !media.isNull("hwDecoderMode") && media.getType("hwDecoderMode") == ReadableType.Number ? media.getInt("hwDecoderMode") : 1,

                media.hasKey("title") && !media.isNull("title") && media.getType("title") == ReadableType.String ? media.getString("title") : "",

                media.hasKey("embeddedAudioTrackId") && !media.isNull("embeddedAudioTrackId") && media.getType("embeddedAudioTrackId") == ReadableType.Number ? media.getInt("embeddedAudioTrackId") : -1,

                media.hasKey("embeddedSubtitlesTrackId") && !media.isNull("embeddedSubtitlesTrackId") && media.getType("embeddedSubtitlesTrackId") == ReadableType.Number ? media.getInt("embeddedSubtitlesTrackId") : -1
        );
    }

    @Override
    protected VLCVideoView createViewInstance(ThemedReactContext reactContext) {
        VLCVideoView view = new VLCVideoView(reactContext, mLibVLC, mSelectedRenderer, mCallbackManager);
        view.setOnKeyListener(mOnKeyListener);
        return view;
    }

    @Override
    public void onDropViewInstance(VLCVideoView view) {
        super.onDropViewInstance(view);
        view.release();
    }

    private static Map<String, Object> eventNames() {
        Map<String, Object> map = MapBuilder.newHashMap();

        map.put("ON_BUFFERING", VLCVideoEvents.ON_BUFFERING_EVENT);
        map.put("ON_PLAYING", VLCVideoEvents.ON_PLAYING_EVENT);
        map.put("ON_PAUSED", VLCVideoEvents.ON_PAUSED_EVENT);
        map.put("ON_END_REACHED", VLCVideoEvents.ON_END_REACHED_EVENT);
        map.put("ON_ERROR", VLCVideoEvents.ON_ERROR_EVENT);
        map.put("ON_TIME_CHANGED", VLCVideoEvents.ON_TIME_CHANGED_EVENT);
        map.put("ON_SEEK_PERFORMED", VLCVideoEvents.ON_SEEK_PERFORMED_EVENT);
        map.put("ON_SEEK_REQUESTED", VLCVideoEvents.ON_SEEK_REQUESTED_EVENT);
        map.put("ON_SUBTITLE_TRACKS_CHANGED", VLCVideoEvents.ON_SUBTITLE_TRACKS_CHANGED_EVENT);
        map.put("ON_AUDIO_TRACKS_CHANGED", VLCVideoEvents.ON_AUDIO_TRACKS_CHANGED_EVENT);
        map.put("ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED", VLCVideoEvents.ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT);
        map.put("ON_SELECTED_AUDIO_TRACK_ID_CHANGED", VLCVideoEvents.ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT);

        return map;
    }
}
