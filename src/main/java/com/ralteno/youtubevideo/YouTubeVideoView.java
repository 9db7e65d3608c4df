package com.ralteno.youtubevideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Drives the IFrame Player API of the page in res/raw/youtube_iframe through its global "player".
 */
public final class YouTubeVideoView extends WebView {
    public static final String JAVASCRIPT_INTERFACE = "YouTubeVideoView";
    // The IFrame API needs an https origin; the page itself comes from the raw resource.
    private static final String BASE_URL = "https://www.youtube.com";

    @SuppressLint("SetJavaScriptEnabled")
    public YouTubeVideoView(Context context, YouTubeVideoListener listener) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Else autoplay waits for a touch.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new PageEvents(listener), JAVASCRIPT_INTERFACE);
    }

    // time in seconds.
    public void loadMedia(String videoId, int time, boolean autostart) {
        String page = readPage()
                .replace("{{videoId}}", JSONObject.quote(videoId))
                .replace("{{time}}", Integer.toString(time))
                .replace("{{autostart}}", autostart ? "1" : "0");
        loadDataWithBaseURL(BASE_URL, page, "text/html", "utf-8", null);
    }

    public void play() {
        evaluateJavascript("player.playVideo();", null);
    }

    public void pause() {
        evaluateJavascript("player.pauseVideo();", null);
    }

    public void seek(int time) {
        evaluateJavascript("player.seekTo(" + time + ", true);", null);
    }

    private String readPage() {
        InputStream stream = getResources().openRawResource(R.raw.youtube_iframe);
        Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
        String page = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return page;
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
