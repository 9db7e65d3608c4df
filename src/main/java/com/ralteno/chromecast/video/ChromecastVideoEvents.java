/*
 * Event names shared by the emitter when sending and by the view manager when registering them as
 * direct events.
 */
package com.ralteno.chromecast.video;

final class ChromecastVideoEvents {
    static final String ON_PLAYING_EVENT = "onPlaying";
    static final String ON_PAUSED_EVENT = "onPaused";
    static final String ON_END_REACHED_EVENT = "onEndReached";
    static final String ON_ERROR_EVENT = "onError";
    static final String ON_TIME_CHANGED_EVENT = "onTimeChanged";
}
