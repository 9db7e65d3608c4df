/*
 * Exposes VLCVideoView to React Native. Every view it creates shares the package's LibVLC,
 * renderer field, key listener and callback manager. The media prop loads a source, and numbered
 * commands drive play, pause and seek. Each event name is exported both as a direct event and as a
 * view constant, so JavaScript can look up the prefixed names. When React Native drops a view, its
 * player is released.
 */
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
import com.ralteno.utils.StremioUtils;
import com.ralteno.vlc.video.VLCVideoCallbackManager;
import com.ralteno.vlc.video.VLCVideoEvents;
import com.ralteno.vlc.video.VLCVideoView;

import java.util.Map;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.RendererItem;

// The player's twin of VLCCastVideoViewManager: same media prop, commands and events, own event names.
final class VLCVideoViewManager extends SimpleViewManager<VLCVideoView> {
    private static final String REACT_REGISTRATION_NAME = "registrationName";
    /**
     * "RCT" plus the simple name gives "RCTVLCVideoView", the name JavaScript must use to get this
     * component.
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
        // These numbers must match the cases in receiveCommand, because the command arrives there
        // as its number.
        return MapBuilder.of("play", 1, "pause", 2, "seek", 3);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> map = MapBuilder.newHashMap();

        for (Object eventName : VLCVideoEvents.CONSTANTS.values()) {
            // registrationName is the event name itself, so the JavaScript handler prop must use
            // the full prefixed name, for example VLCVideoViewonPlaying.
            map.put((String) eventName, MapBuilder.of(REACT_REGISTRATION_NAME, eventName));
        }

        return map;
    }

    @Override
    public Map<String, Object> getExportedViewConstants() {
        return VLCVideoEvents.CONSTANTS;
    }

    @Override
    public void receiveCommand(VLCVideoView view, int commandIndex, ReadableArray commandArgs) {
        // Command numbers not listed here fall through and do nothing.
        switch (commandIndex) {
            case 1:
                view.play();
                break;

            case 2:
                view.pause();
                break;

            case 3:
                // Only with a numeric first argument.
                if (commandArgs != null && commandArgs.size() > 0 && commandArgs.getType(0) == ReadableType.Number) {
                    // Cuts the double down to whole milliseconds: 12345.9 becomes 12345.
                    view.seek((long) commandArgs.getDouble(0));
                }
                break;
        }
    }

    // Ignored without a string sourceUrl; other fields fall back like the cast view's.
    @ReactProp(name = "media")
    public void loadMedia(VLCVideoView view, ReadableMap media) {
        if (media == null || !StremioUtils.hasValue(media, "sourceUrl", ReadableType.String))
            return;

        // A missing startTime gives 0, which adds no start option in VLCVideoView.loadMedia. The
        // default decoder mode 1 takes that method's default branch, and the -1 track ids are
        // passed on as they are.
        view.loadMedia(
                media.getString("sourceUrl"),
                StremioUtils.hasValue(media, "startTime", ReadableType.Number) ? (long) media.getDouble("startTime") : 0,
                StremioUtils.hasValue(media, "autoplay", ReadableType.Boolean) ? media.getBoolean("autoplay") : true,
                StremioUtils.hasValue(media, "hwDecoderMode", ReadableType.Number) ? media.getInt("hwDecoderMode") : 1,
                StremioUtils.hasValue(media, "title", ReadableType.String) ? media.getString("title") : "",
                StremioUtils.hasValue(media, "embeddedAudioTrackId", ReadableType.Number) ? media.getInt("embeddedAudioTrackId") : -1,
                StremioUtils.hasValue(media, "embeddedSubtitlesTrackId", ReadableType.Number) ? media.getInt("embeddedSubtitlesTrackId") : -1
        );
    }

    @Override
    protected VLCVideoView createViewInstance(ThemedReactContext reactContext) {
        // Each view owns a new MediaPlayer but shares the LibVLC and the renderer field with every
        // other view.
        VLCVideoView view = new VLCVideoView(reactContext, mLibVLC, mSelectedRenderer, mCallbackManager);
        view.setOnKeyListener(mOnKeyListener);
        return view;
    }

    @Override
    public void onDropViewInstance(VLCVideoView view) {
        super.onDropViewInstance(view);
        // Frees the view's MediaPlayer and cancels the shared playback notification.
        view.release();
    }
}
