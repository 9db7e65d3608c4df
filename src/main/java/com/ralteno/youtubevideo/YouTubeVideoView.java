/*
 * Plays a YouTube video in a WebView. loadMedia fills the placeholders of a bundled HTML page and
 * loads it. play, pause and seek run one-line scripts against the page's global player. The page
 * reports back through a bridge object named YouTubeVideoView that forwards each call to the
 * listener. Controls rely on that player object, so loadMedia has to come first.
 */
package com.ralteno.youtubevideo;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Scanner;

import org.json.JSONObject;

/**
 * Drives the IFrame Player API of the page in res/raw/youtube_iframe through its global "player".
 */
public final class YouTubeVideoView extends WebView {
    // The IFrame API needs an https origin; the page itself comes from the raw resource.
    private static final String BASE_URL = "https://www.youtube.com";

    public YouTubeVideoView(Context context, YouTubeVideoListener listener) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Else autoplay waits for a touch.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The bridge is added in the constructor, before any page loads, so the object exists when
        // the page's scripts first run.
        addJavascriptInterface(new PageEvents(listener), "YouTubeVideoView");
    }

    public void loadMedia(String videoId, int time, boolean autostart) {
        // The \A delimiter makes next() return the whole resource as a single token.
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.youtube_iframe), "UTF-8").useDelimiter("\\A");
        // quote() turns the id into a quoted, escaped JSON string literal, so an id containing a
        // quote cannot end the script string early. time is inserted as plain digits and autostart
        // as 1 or 0.
        String page = scanner.next()
                .replace("{{videoId}}", JSONObject.quote(videoId))
                .replace("{{time}}", Integer.toString(time))
                .replace("{{autostart}}", autostart ? "1" : "0");
        scanner.close();
        loadDataWithBaseURL(BASE_URL, page, "text/html", "utf-8", null);
    }

    public void play() {
        evaluateJavascript("player.playVideo();", null);
    }

    public void pause() {
        evaluateJavascript("player.pauseVideo();", null);
    }

    public void seek(int time) {
        // time is in whole seconds. The second argument, true, lets the IFrame player seek into
        // parts it has not buffered yet.
        evaluateJavascript("player.seekTo(" + time + ", true);", null);
    }

    // What the page calls, on WebView's background thread.
    private static final class PageEvents {
        private final YouTubeVideoListener mListener;

        PageEvents(YouTubeVideoListener listener) {
            mListener = listener;
        }

        @JavascriptInterface
        public void onReady() {
            mListener.onReady();
        }

        @JavascriptInterface
        public void onPlaying(double duration) {
            mListener.onPlaying(duration);
        }

        @JavascriptInterface
        public void onPaused() {
            mListener.onPaused();
        }

        @JavascriptInterface
        public void onEnded() {
            mListener.onEnded();
        }

        @JavascriptInterface
        public void onError(int code) {
            mListener.onError(code);
        }

        @JavascriptInterface
        public void onTimeChanged(double time) {
            mListener.onTimeChanged(time);
        }
    }
}
