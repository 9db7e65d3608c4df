/*
 * Names of the six YouTube player events, used both by the emitter when sending and by the manager
 * when registering.
 */
package com.ralteno.rctyoutubevideo;

final class RCTYoutubeVideoEvents {
    static final String ON_READY_EVENT = "onReady";
    static final String ON_PLAYING_EVENT = "onPlaying";
    static final String ON_PAUSED_EVENT = "onPaused";
    static final String ON_ENDED_EVENT = "onEnded";
    static final String ON_ERROR_EVENT = "onError";
    static final String ON_TIME_CHANGED_EVENT = "onTimeChanged";
}
