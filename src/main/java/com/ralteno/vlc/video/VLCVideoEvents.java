/*
 * Builds each prefixed event name and, as a side effect, records it in CONSTANTS under an
 * upper-case, underscore-separated key.
 */
package com.ralteno.vlc.video;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Prefixed with the view's class name, unlike the cast view's: ON_PLAYING_EVENT is "VLCVideoViewonPlaying".
public final class VLCVideoEvents {
    /**
     * Static fields initialise from top to bottom. This prefix and CONSTANTS must stay above the
     * name fields, or getFullEventName would run with a null prefix or a null map.
     */
    private static final String EVENT_NAME_PREFIX = VLCVideoView.class.getSimpleName();
    // The view manager's constants: ON_PLAYING is ON_PLAYING_EVENT, and so on.
    public static final Map<String, Object> CONSTANTS = new HashMap<>();

    public static final String ON_BUFFERING_EVENT = getFullEventName("onBuffering");
    public static final String ON_PLAYING_EVENT = getFullEventName("onPlaying");
    public static final String ON_PAUSED_EVENT = getFullEventName("onPaused");
    public static final String ON_END_REACHED_EVENT = getFullEventName("onEndReached");
    public static final String ON_ERROR_EVENT = getFullEventName("onError");
    public static final String ON_TIME_CHANGED_EVENT = getFullEventName("onTimeChanged");
    public static final String ON_SEEK_REQUESTED_EVENT = getFullEventName("onSeekRequested");
    public static final String ON_SEEK_PERFORMED_EVENT = getFullEventName("onSeekPerformed");
    public static final String ON_SUBTITLE_TRACKS_CHANGED_EVENT = getFullEventName("onSubtitleTracksChanged");
    public static final String ON_AUDIO_TRACKS_CHANGED_EVENT = getFullEventName("onAudioTracksChanged");
    public static final String ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT = getFullEventName("onSelectedSubtitleTrackIdChanged");
    public static final String ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT = getFullEventName("onSelectedAudioTrackIdChanged");

    private static String getFullEventName(String eventName) {
        // The regex puts an underscore before each capital: "onSelectedAudioTrackIdChanged"
        // becomes "on_Selected_Audio_Track_Id_Changed", then ON_SELECTED_AUDIO_TRACK_ID_CHANGED.
        // Locale.ROOT keeps the upper-casing the same under any device locale.
        CONSTANTS.put(eventName.replaceAll("([A-Z])", "_$1").toUpperCase(Locale.ROOT), EVENT_NAME_PREFIX + eventName);
        return EVENT_NAME_PREFIX + eventName;
    }
}
