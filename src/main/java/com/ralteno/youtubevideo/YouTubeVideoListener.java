/*
 * Defines the callbacks through which the YouTube page's player reports its state changes, one
 * method per change.
 */
package com.ralteno.youtubevideo;

/**
 * The page's player events; times in seconds, codes the IFrame Player API's error codes.
 */
public interface YouTubeVideoListener {
    void onReady();

    void onPlaying(double duration);

    void onPaused();

    void onEnded();

    void onError(int code);

    void onTimeChanged(double time);
}
