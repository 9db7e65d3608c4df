package com.ralteno.youtubevideo;

/**
 * Receives the player events that the page in res/raw/youtube_iframe reports. Times are in
 * seconds, as the IFrame Player API gives them; codes are the API's error codes.
 */
public interface YouTubeVideoListener {
    void onReady();

    void onPlaying(double duration);

    void onPaused();

    void onEnded();

    void onError(int code);

    void onTimeChanged(double time);
}
