package com.ralteno.rctyoutubevideo;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

final class RCTYouTubeVideoViewManager extends SimpleViewManager<RCTYouTubeVideoView> {
    private static final String REACT_REGISTRATION_NAME = "registrationName";
    // The view's simple name already starts with "RCT".
    private static final String REACT_CLASS = RCTYouTubeVideoView.class.getSimpleName();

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

        map.put(RCTYoutubeVideoEvents.ON_READY_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, RCTYoutubeVideoEvents.ON_READY_EVENT));
        map.put(RCTYoutubeVideoEvents.ON_PLAYING_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, RCTYoutubeVideoEvents.ON_PLAYING_EVENT));
        map.put(RCTYoutubeVideoEvents.ON_PAUSED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, RCTYoutubeVideoEvents.ON_PAUSED_EVENT));
        map.put(RCTYoutubeVideoEvents.ON_ENDED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, RCTYoutubeVideoEvents.ON_ENDED_EVENT));
        map.put(RCTYoutubeVideoEvents.ON_ERROR_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, RCTYoutubeVideoEvents.ON_ERROR_EVENT));
        map.put(RCTYoutubeVideoEvents.ON_TIME_CHANGED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, RCTYoutubeVideoEvents.ON_TIME_CHANGED_EVENT));

        return map;
    }

    @Override
    public void receiveCommand(RCTYouTubeVideoView view, int commandIndex, ReadableArray commandArgs) {
        switch (commandIndex) {
            case 1:
                view.play();
                break;

            case 2:
                view.pause();
                break;

            case 3:
                // Seconds; anything but a number is ignored.
                if (commandArgs == null || commandArgs.size() <= 0 || commandArgs.isNull(0) || commandArgs.getType(0) != ReadableType.Number) {
                    break;
                }
                view.seek((int) commandArgs.getDouble(0));
                break;
        }
    }

    /**
     * Without a string videoId the prop is ignored; time falls back to 0 and autostart to true.
     */
    @ReactProp(name = "media")
    public void loadMedia(RCTYouTubeVideoView view, ReadableMap media) {
        if (media == null || !has(media, "videoId", ReadableType.String))
            return;

        view.loadMedia(
                media.getString("videoId"),
                has(media, "time", ReadableType.Number) ? (int) media.getDouble("time") : 0,
                has(media, "autostart", ReadableType.Boolean) ? media.getBoolean("autostart") : true
        );
    }

    private static boolean has(ReadableMap media, String key, ReadableType type) {
        return media.hasKey(key) && !media.isNull(key) && media.getType(key) == type;
    }

    @Override
    protected RCTYouTubeVideoView createViewInstance(ThemedReactContext reactContext) {
        return new RCTYouTubeVideoView(reactContext);
    }
}
