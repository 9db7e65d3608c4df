package com.ralteno.chromecast.video;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

/**
 * The commands, events and media fields of RCTVLCCastVideoView that a Cast receiver takes.
 */
public final class ChromecastVideoViewManager extends SimpleViewManager<ChromecastVideoView> {
    private static final String REACT_REGISTRATION_NAME = "registrationName";
    private static final String REACT_CLASS = "RCT" + ChromecastVideoView.class.getSimpleName();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = MapBuilder.newHashMap();

        map.put("play", 1);
        map.put("pause", 2);
        map.put("seek", 3);

        return map;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> map = MapBuilder.newHashMap();

        map.put(ChromecastVideoEvents.ON_PLAYING_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, ChromecastVideoEvents.ON_PLAYING_EVENT));
        map.put(ChromecastVideoEvents.ON_PAUSED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, ChromecastVideoEvents.ON_PAUSED_EVENT));
        map.put(ChromecastVideoEvents.ON_END_REACHED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, ChromecastVideoEvents.ON_END_REACHED_EVENT));
        map.put(ChromecastVideoEvents.ON_ERROR_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, ChromecastVideoEvents.ON_ERROR_EVENT));
        map.put(ChromecastVideoEvents.ON_TIME_CHANGED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, ChromecastVideoEvents.ON_TIME_CHANGED_EVENT));

        return map;
    }

    @Override
    public Map<String, Object> getExportedViewConstants() {
        Map<String, Object> map = MapBuilder.newHashMap();

        map.put("ON_PLAYING", ChromecastVideoEvents.ON_PLAYING_EVENT);
        map.put("ON_PAUSED", ChromecastVideoEvents.ON_PAUSED_EVENT);
        map.put("ON_END_REACHED", ChromecastVideoEvents.ON_END_REACHED_EVENT);
        map.put("ON_ERROR", ChromecastVideoEvents.ON_ERROR_EVENT);
        map.put("ON_TIME_CHANGED", ChromecastVideoEvents.ON_TIME_CHANGED_EVENT);

        return map;
    }

    @Override
    public void receiveCommand(ChromecastVideoView view, int commandIndex, ReadableArray commandArgs) {
        switch (commandIndex) {
            case 1:
                view.play();
                break;

            case 2:
                view.pause();
                break;

            case 3:
                // Milliseconds; anything but a number is ignored.
                if (commandArgs == null || commandArgs.size() <= 0 || commandArgs.isNull(0) || commandArgs.getType(0) != ReadableType.Number) {
                    break;
                }
                view.seek((long) commandArgs.getDouble(0));
                break;
        }
    }

    /**
     * Without a string sourceUrl the prop is ignored; the other fields fall back as
     * RCTVLCCastVideoView's do.
     */
    @ReactProp(name = "media")
    public void loadMedia(ChromecastVideoView view, ReadableMap media) {
        if (media == null || !has(media, "sourceUrl", ReadableType.String))
            return;

        view.loadMedia(
                media.getString("sourceUrl"),
                has(media, "startTime", ReadableType.Number) ? (long) media.getDouble("startTime") : 0,
                has(media, "autoplay", ReadableType.Boolean) ? media.getBoolean("autoplay") : true,
                has(media, "title", ReadableType.String) ? media.getString("title") : "",
                has(media, "imageUrl", ReadableType.String) ? media.getString("imageUrl") : ""
        );
    }

    private static boolean has(ReadableMap media, String key, ReadableType type) {
        return media.hasKey(key) && !media.isNull(key) && media.getType(key) == type;
    }

    @Override
    protected ChromecastVideoView createViewInstance(ThemedReactContext reactContext) {
        return new ChromecastVideoView(reactContext);
    }
}
