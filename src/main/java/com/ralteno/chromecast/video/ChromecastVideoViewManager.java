/*
 * Exposes ChromecastVideoView to React Native. A view is created for each React instance, the
 * media prop feeds loadMedia, the numbered commands go to play, pause and seek, and the five
 * playback events are registered as direct events. Missing optional media fields get defaults
 * before the view sees them.
 */
package com.ralteno.chromecast.video;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ralteno.utils.StremioUtils;

import java.util.Map;

// RCTVLCCastVideoView's commands, events and media fields (with its fallbacks) that a Cast receiver takes.
public final class ChromecastVideoViewManager extends SimpleViewManager<ChromecastVideoView> {
    /**
     * Resolves to RCTChromecastVideoView.
     */
    private static final String REACT_CLASS = "RCT" + ChromecastVideoView.class.getSimpleName();
    private static final String[] EVENTS = {
            ChromecastVideoEvents.ON_PLAYING_EVENT,
            ChromecastVideoEvents.ON_PAUSED_EVENT,
            ChromecastVideoEvents.ON_END_REACHED_EVENT,
            ChromecastVideoEvents.ON_ERROR_EVENT,
            ChromecastVideoEvents.ON_TIME_CHANGED_EVENT
    };

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS sends these numbers, and receiveCommand's cases must match them.
        return MapBuilder.of("play", 1, "pause", 2, "seek", 3);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> map = MapBuilder.newHashMap();
        for (String event : EVENTS) {
            // Each event uses its own name as the JS prop name, e.g. onPlaying.
            map.put(event, MapBuilder.of("registrationName", event));
        }
        return map;
    }

    @Override
    public void receiveCommand(ChromecastVideoView view, int commandIndex, ReadableArray commandArgs) {
        // Unknown indexes fall through and are ignored.
        switch (commandIndex) {
            case 1:
                view.play();
                break;

            case 2:
                view.pause();
                break;

            case 3:
                // Milliseconds.
                if (commandArgs == null || commandArgs.size() == 0 || commandArgs.getType(0) != ReadableType.Number) {
                    break;
                }
                // The fraction is truncated; e.g. 1500.7 seeks to 1500 ms.
                view.seek((long) commandArgs.getDouble(0));
                break;
        }
    }

    @ReactProp(name = "media")
    public void loadMedia(ChromecastVideoView view, ReadableMap media) {
        // Without a string sourceUrl the prop is ignored, and whatever is already playing goes on.
        if (media == null || !StremioUtils.hasValue(media, "sourceUrl", ReadableType.String))
            return;

        view.loadMedia(
                media.getString("sourceUrl"),
                StremioUtils.hasValue(media, "startTime", ReadableType.Number) ? (long) media.getDouble("startTime") : 0,
                !StremioUtils.hasValue(media, "autoplay", ReadableType.Boolean) || media.getBoolean("autoplay"),
                StremioUtils.hasValue(media, "title", ReadableType.String) ? media.getString("title") : "",
                StremioUtils.hasValue(media, "imageUrl", ReadableType.String) ? media.getString("imageUrl") : ""
        );
    }

    @Override
    protected ChromecastVideoView createViewInstance(ThemedReactContext reactContext) {
        return new ChromecastVideoView(reactContext);
    }
}
