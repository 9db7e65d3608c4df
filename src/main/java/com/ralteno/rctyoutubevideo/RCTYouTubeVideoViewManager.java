/*
 * Bridges RCTYouTubeVideoView to React Native. The media prop starts playback through loadMedia,
 * the numbered commands drive play, pause and seek, and six player events are exported as direct
 * events. Unlike the Cast manager, times here are whole seconds passed as ints.
 */
package com.ralteno.rctyoutubevideo;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ralteno.utils.StremioUtils;

import java.util.Map;

final class RCTYouTubeVideoViewManager extends SimpleViewManager<RCTYouTubeVideoView> {
    // The view's simple name already starts with "RCT".
    private static final String REACT_CLASS = RCTYouTubeVideoView.class.getSimpleName();
    /**
     * Each name the emitter sends needs an entry here to reach a JS prop of the same name.
     */
    private static final String[] EVENTS = {
            RCTYoutubeVideoEvents.ON_READY_EVENT,
            RCTYoutubeVideoEvents.ON_PLAYING_EVENT,
            RCTYoutubeVideoEvents.ON_PAUSED_EVENT,
            RCTYoutubeVideoEvents.ON_ENDED_EVENT,
            RCTYoutubeVideoEvents.ON_ERROR_EVENT,
            RCTYoutubeVideoEvents.ON_TIME_CHANGED_EVENT
    };

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // The same numbering as the Cast manager, and receiveCommand's cases must match it.
        return MapBuilder.of("play", 1, "pause", 2, "seek", 3);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> map = MapBuilder.newHashMap();
        for (String event : EVENTS) {
            map.put(event, MapBuilder.of("registrationName", event));
        }
        return map;
    }

    @Override
    public void receiveCommand(RCTYouTubeVideoView view, int commandIndex, ReadableArray commandArgs) {
        // Unknown indexes fall through and are ignored.
        switch (commandIndex) {
            case 1:
                view.play();
                break;

            case 2:
                view.pause();
                break;

            case 3:
                // Seconds.
                if (commandArgs == null || commandArgs.size() == 0 || commandArgs.getType(0) != ReadableType.Number) {
                    break;
                }
                // Truncated to whole seconds; e.g. 12.9 seeks to 12.
                view.seek((int) commandArgs.getDouble(0));
                break;
        }
    }

    @ReactProp(name = "media")
    public void loadMedia(RCTYouTubeVideoView view, ReadableMap media) {
        // A media map without a string videoId is ignored.
        if (media == null || !StremioUtils.hasValue(media, "videoId", ReadableType.String))
            return;

        view.loadMedia(
                media.getString("videoId"),
                StremioUtils.hasValue(media, "time", ReadableType.Number) ? (int) media.getDouble("time") : 0,
                !StremioUtils.hasValue(media, "autostart", ReadableType.Boolean) || media.getBoolean("autostart")
        );
    }

    @Override
    protected RCTYouTubeVideoView createViewInstance(ThemedReactContext reactContext) {
        return new RCTYouTubeVideoView(reactContext);
    }
}
