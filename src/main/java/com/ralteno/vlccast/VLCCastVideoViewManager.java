/*
 * Registers VLCCastVideoView with React Native under the name RCTVLCCastVideoView. Every view it
 * creates gets the same ObservableField renderer. The JavaScript "media" prop is turned into a
 * loadMedia call, with a default for each missing or mistyped field. Three numbered commands map
 * to play, pause and seek. Event names are exported twice: as direct-event registrations and as
 * view constants that JavaScript can reference.
 */
package com.ralteno.vlccast;

import androidx.databinding.ObservableField;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import org.videolan.libvlc.RendererItem;

class VLCCastVideoViewManager extends SimpleViewManager<VLCCastVideoView> {
    private static final String REACT_REGISTRATION_NAME = "registrationName";
    /**
     * This resolves to "RCTVLCCastVideoView", the component name JavaScript must use.
     */
    private static final String REACT_CLASS = "RCT" + VLCCastVideoView.class.getSimpleName();
    /**
     * Passed to every created view, so a renderer change reaches all views attached at that time.
     */
    private final ObservableField<RendererItem> mSelectedRenderer;

    public VLCCastVideoViewManager(ObservableField<RendererItem> selectedRenderer) {
        mSelectedRenderer = selectedRenderer;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = MapBuilder.newHashMap();

        // These ids must match the cases in receiveCommand. A command whose id matches no case has
        // no effect.
        map.put("play", 1);
        map.put("pause", 2);
        map.put("seek", 3);

        return map;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String, Object> map = MapBuilder.newHashMap();

        // Each event is registered with its own name as registrationName, so the JavaScript
        // callback prop has the same name as the event.
        map.put(VLCCastVideoEvents.ON_BUFFERING_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_BUFFERING_EVENT));
        map.put(VLCCastVideoEvents.ON_PLAYING_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_PLAYING_EVENT));
        map.put(VLCCastVideoEvents.ON_PAUSED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_PAUSED_EVENT));
        map.put(VLCCastVideoEvents.ON_END_REACHED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_END_REACHED_EVENT));
        map.put(VLCCastVideoEvents.ON_ERROR_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_ERROR_EVENT));
        map.put(VLCCastVideoEvents.ON_TIME_CHANGED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_TIME_CHANGED_EVENT));
        map.put(VLCCastVideoEvents.ON_SEEK_PERFORMED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_SEEK_PERFORMED_EVENT));
        map.put(VLCCastVideoEvents.ON_SEEK_REQUESTED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_SEEK_REQUESTED_EVENT));
        map.put(VLCCastVideoEvents.ON_SUBTITLE_TRACKS_CHANGED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_SUBTITLE_TRACKS_CHANGED_EVENT));
        map.put(VLCCastVideoEvents.ON_AUDIO_TRACKS_CHANGED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_AUDIO_TRACKS_CHANGED_EVENT));
        map.put(VLCCastVideoEvents.ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT));
        map.put(VLCCastVideoEvents.ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT, MapBuilder.of(REACT_REGISTRATION_NAME, VLCCastVideoEvents.ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT));

        return map;
    }

    @Override
    public Map<String, Object> getExportedViewConstants() {
        Map<String, Object> map = MapBuilder.newHashMap();

        // These are the same event names under constant keys. JavaScript can refer to them without
        // hard-coding the strings.
        map.put("ON_BUFFERING", VLCCastVideoEvents.ON_BUFFERING_EVENT);
        map.put("ON_PLAYING", VLCCastVideoEvents.ON_PLAYING_EVENT);
        map.put("ON_PAUSED", VLCCastVideoEvents.ON_PAUSED_EVENT);
        map.put("ON_END_REACHED", VLCCastVideoEvents.ON_END_REACHED_EVENT);
        map.put("ON_ERROR", VLCCastVideoEvents.ON_ERROR_EVENT);
        map.put("ON_TIME_CHANGED", VLCCastVideoEvents.ON_TIME_CHANGED_EVENT);
        map.put("ON_SEEK_PERFORMED", VLCCastVideoEvents.ON_SEEK_PERFORMED_EVENT);
        map.put("ON_SEEK_REQUESTED", VLCCastVideoEvents.ON_SEEK_REQUESTED_EVENT);
        map.put("ON_SUBTITLE_TRACKS_CHANGED", VLCCastVideoEvents.ON_SUBTITLE_TRACKS_CHANGED_EVENT);
        map.put("ON_AUDIO_TRACKS_CHANGED", VLCCastVideoEvents.ON_AUDIO_TRACKS_CHANGED_EVENT);
        map.put("ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED", VLCCastVideoEvents.ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT);
        map.put("ON_SELECTED_AUDIO_TRACK_ID_CHANGED", VLCCastVideoEvents.ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT);

        return map;
    }

    @Override
    public void receiveCommand(VLCCastVideoView view, int commandIndex, ReadableArray commandArgs) {
        switch (commandIndex) {
            case 1:
                view.play();
                break;

            case 2:
                view.pause();
                break;

            case 3:
                // A seek without a numeric first argument is ignored silently.
                if (commandArgs == null || commandArgs.size() <= 0 || commandArgs.isNull(0) || commandArgs.getType(0) != ReadableType.Number) {
                    break;
                }
                // The JavaScript number arrives as a double and is truncated toward zero: 12345.9
                // becomes 12345.
                view.seek((long) commandArgs.getDouble(0));
                break;
        }
    }

    @ReactProp(name = "media")
    public void loadMedia(VLCCastVideoView view, ReadableMap media) {
        // Without a string sourceUrl the whole prop is ignored, and nothing is loaded or unloaded.
        if (media == null || !media.hasKey("sourceUrl") || media.isNull("sourceUrl") || media.getType("sourceUrl") != ReadableType.String)
            return;

        // Each optional field is used only when present, non-null and of the expected type.
        // Otherwise the default applies: start time 0, autoplay true, hardware decoder mode 1,
        // empty strings for title, image and subtitles URL, -1 for both embedded track ids, delay
        // and size 0, and "#00000000" for the subtitles background.
        view.loadMedia(
                media.getString("sourceUrl"),

                media.hasKey("startTime") && !media.isNull("startTime") && media.getType("startTime") == ReadableType.Number ? (long) media.getDouble("startTime") : 0,

                media.hasKey("autoplay") && !media.isNull("autoplay") && media.getType("autoplay") == ReadableType.Boolean ? media.getBoolean("autoplay") : true,

                media.hasKey("hwDecoderMode") && !media.isNull("hwDecoderMode") && media.getType("hwDecoderMode") == ReadableType.Number ? media.getInt("hwDecoderMode") : 1,

                media.hasKey("title") && !media.isNull("title") && media.getType("title") == ReadableType.String ? media.getString("title") : "",

                media.hasKey("imageUrl") && !media.isNull("imageUrl") && media.getType("imageUrl") == ReadableType.String ? media.getString("imageUrl") : "",

                media.hasKey("embeddedAudioTrackId") && !media.isNull("embeddedAudioTrackId") && media.getType("embeddedAudioTrackId") == ReadableType.Number ? media.getInt("embeddedAudioTrackId") : -1,

                media.hasKey("embeddedSubtitlesTrackId") && !media.isNull("embeddedSubtitlesTrackId") && media.getType("embeddedSubtitlesTrackId") == ReadableType.Number ? media.getInt("embeddedSubtitlesTrackId") : -1,

                media.hasKey("subtitlesUrl") && !media.isNull("subtitlesUrl") && media.getType("subtitlesUrl") == ReadableType.String ? media.getString("subtitlesUrl") : "",

                media.hasKey("subtitlesDelay") && !media.isNull("subtitlesDelay") && media.getType("subtitlesDelay") == ReadableType.Number ? (long) media.getDouble("subtitlesDelay") : 0,

                media.hasKey("subtitlesSize") && !media.isNull("subtitlesSize") && media.getType("subtitlesSize") == ReadableType.Number ? media.getInt("subtitlesSize") : 0,

                media.hasKey("subtitlesBackgroundColor") && !media.isNull("subtitlesBackgroundColor") && media.getType("subtitlesBackgroundColor") == ReadableType.String ? media.getString("subtitlesBackgroundColor") : "#00000000"
        );
    }

    @Override
    protected VLCCastVideoView createViewInstance(ThemedReactContext reactContext) {
        // Every instance shares the manager's renderer field, not a copy of it.
        return new VLCCastVideoView(reactContext, mSelectedRenderer);
    }
}
