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
 * Creates ChromecastVideoView instances, with the commands, events and media fields of
 * RCTVLCCastVideoView that a Cast receiver takes.
 */
public final class ChromecastVideoViewManager extends SimpleViewManager<ChromecastVideoView> {
    private static final String REACT_REGISTRATION_NAME = "registrationName";
    /**
     * Resolves to "RCTChromecastVideoView".
     */
    private static final String REACT_CLASS = "RCT" + ChromecastVideoView.class.getSimpleName();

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
        // Unknown command ids are ignored.
        switch (commandIndex) {
            case 1:
                view.play();
                break;

            case 2:
                view.pause();
                break;

            case 3:
                // seek needs a numeric first argument (milliseconds). Anything else is a no-op.
                if (commandArgs == null || commandArgs.size() <= 0 || commandArgs.isNull(0) || commandArgs.getType(0) != ReadableType.Number) {
                    break;
                }
                view.seek((long) commandArgs.getDouble(0));
                break;
        }
    }

    /**
     * Setting the prop triggers a load. Without a string sourceUrl the prop is ignored; the other
     * fields fall back as RCTVLCCastVideoView's do: startTime 0, autoplay true, title and
     * imageUrl "".
     */
    @ReactProp(name = "media")
    public void loadMedia(ChromecastVideoView view, ReadableMap media) {
        if (media == null || !media.hasKey("sourceUrl") || media.isNull("sourceUrl") || media.getType("sourceUrl") != ReadableType.String)
            return;

        view.loadMedia(
                media.getString("sourceUrl"),

                media.hasKey("startTime") && !media.isNull("startTime") && media.getType("startTime") == ReadableType.Number ? (long) media.getDouble("startTime") : 0,

                media.hasKey("autoplay") && !media.isNull("autoplay") && media.getType("autoplay") == ReadableType.Boolean ? media.getBoolean("autoplay") : true,

                media.hasKey("title") && !media.isNull("title") && media.getType("title") == ReadableType.String ? media.getString("title") : "",

                media.hasKey("imageUrl") && !media.isNull("imageUrl") && media.getType("imageUrl") == ReadableType.String ? media.getString("imageUrl") : ""
        );
    }

    @Override
    protected ChromecastVideoView createViewInstance(ThemedReactContext reactContext) {
        return new ChromecastVideoView(reactContext);
    }
}
