/*
 * Builds the full names of the video view's events by joining the simple class name of
 * VLCCastVideoView to a fixed suffix. Every constant is therefore that prefix followed by a name
 * such as onBuffering.
 */
package com.ralteno.vlccast;

// Also the event types of StremioServerService's bundles.
public final class VLCCastVideoEvents {
    /**
     * This must stay above the constants because static fields initialise in textual order. If it
     * moved below them, getFullEventName would read null and every name would start with "null".
     */
    private static final String EVENT_NAME_PREFIX = VLCCastVideoView.class.getSimpleName();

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
        return EVENT_NAME_PREFIX + eventName;
    }
}
