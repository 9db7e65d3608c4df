/*
 * Drives the view manager from RCTYoutubeVideoPackage as React Native would. Media props load an
 * HTML page into the view's WebView, and numbered commands evaluate player calls in that page. The
 * page's JavaScript interface methods become view events for tag 7. ShadowWebView records the last
 * loaded data and the last evaluated script, so the test reads those and runs no page.
 */
package com.ralteno.rctyoutubevideo;

import static com.ralteno.utils.StartedApp.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.ralteno.host.JsEvents;
import com.ralteno.utils.StartedApp;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RCTYoutubeVideoTest {
    /**
     * Wraps key/value pairs as the "media" prop; for example media("time", 5.0) gives {media:
     * {time: 5.0}}.
     */
    private static ReactStylesDiffMap media(Object... keysAndValues) {
        return new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of(keysAndValues)));
    }

    @Test
    public void mediaLoadsPageCommandsReachPlayerAndPageEventsReachJs() throws Exception {
        StartedApp app = new StartedApp(null);
        ViewManager manager = new RCTYoutubeVideoPackage().createViewManagers(app.mContext).get(0);
        RCTYouTubeVideoView view = (RCTYouTubeVideoView) manager.createView(7, new ThemedReactContext(app.mContext, app.mController.get()), null, null, null);
        ShadowWebView page = shadowOf((WebView) view.getChildAt(0));
        JsEvents.clear();
        // no string videoId, no number to seek to: ignored; time and autostart fall back
        manager.updateProperties(view, media("time", 5.0));
        // Command 3 with a string argument must not evaluate a seek, so the evaluated script stays
        // null.
        manager.receiveCommand(view, 3, JavaOnlyArray.of("x"));
        assertNull(page.getLastLoadDataWithBaseURL());
        assertNull(page.getLastEvaluatedJavascript());
        // A null time falls back to start 0, and a missing autostart falls back to autoplay 1.
        manager.updateProperties(view, media("videoId", "abc", "time", null));
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("start: 0, autoplay: 1"));

        manager.updateProperties(view, media("videoId", "dQw\"4", "time", 30.0, "autostart", false));
        String html = page.getLastLoadDataWithBaseURL().data;
        // The quote inside the id must appear backslash-escaped in the page's string literal, and
        // 30.0 must print as 30.
        assertTrue(html, html.contains("videoId: \"dQw\\\"4\"") && html.contains("start: 30, autoplay: 0"));
        String js = "";
        // Commands 1, 2 and 3 map to play, pause and seek, and each appends its evaluated script
        // to js.
        for (int command = 1; command <= 3; command++) {
            manager.receiveCommand(view, command, JavaOnlyArray.of(12.9));
            js += page.getLastEvaluatedJavascript();
        }
        // The seek argument loses its fraction, so 12.9 becomes seekTo(12, true).
        assertEquals("player.playVideo();player.pauseVideo();player.seekTo(12, true);", js);

        // the page's calls
        Object bridge = page.getJavascriptInterface("YouTubeVideoView");
        String sent = "";
        for (Object[] call : new Object[][]{{"onReady"}, {"onPlaying", 212.5}, {"onTimeChanged", 3.25}, {"onPaused"}, {"onEnded"}, {"onError", 150}}) {
            // Each bridge method is found by name and must carry @JavascriptInterface, since a
            // WebView page can only call annotated methods.
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(call[0])) {
                    assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
                    m.setAccessible(true);
                    m.invoke(bridge, Arrays.copyOfRange(call, 1, call.length));
                }
            }
            // Takes the first event of that name for tag 7 and appends its sorted payload text.
            sent += call[0] + text(JsEvents.viewEvents(7, (String) call[0]).get(0)) + " ";
        }
        // Numbers reach JavaScript as doubles, so the error code 150 reads 150.0.
        assertEquals("onReady{} onPlaying{duration=212.5} onTimeChanged{time=3.25} onPaused{} onEnded{} onError{code=150.0} ", sent);
    }
}
