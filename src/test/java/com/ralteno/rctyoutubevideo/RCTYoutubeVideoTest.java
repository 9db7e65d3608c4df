package com.ralteno.rctyoutubevideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.ralteno.MainActivity;
import com.ralteno.MainApplication;
import com.ralteno.host.JsEvents;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RCTYoutubeVideoTest {
    private ViewManager mManager;
    private RCTYouTubeVideoView mView;
    private ShadowWebView mPage;

    @Before
    public void setUp() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ReactContext rc = ((MainApplication) c.get().getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        mManager = new RCTYoutubeVideoPackage().createViewManagers((ReactApplicationContext) rc).get(0);
        mView = (RCTYouTubeVideoView) mManager.createView(7, new ThemedReactContext((ReactApplicationContext) rc, c.get()), null, null, null);
        mPage = shadowOf((WebView) mView.getChildAt(0));
        JsEvents.clear();
    }

    private void media(Object... keysAndValues) {
        mManager.updateProperties(mView, new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of(keysAndValues))));
    }

    private void pageCalls(String name, Class<?> type, Object arg) throws Exception {
        Object bridge = mPage.getJavascriptInterface("YouTubeVideoView");
        Method m = type == null ? bridge.getClass().getMethod(name) : bridge.getClass().getMethod(name, type);
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        m.setAccessible(true);
        m.invoke(bridge, type == null ? new Object[0] : new Object[] {arg});
    }

    @Test
    public void mediaLoadsPageCommandsReachPlayerAndPageEventsReachJs() throws Exception {
        media("videoId", "dQw\"4", "time", 30.0, "autostart", false);
        String page = mPage.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("videoId: \"dQw\\\"4\"") && page.contains("start: 30, autoplay: 0"));
        assertFalse(page.contains("{{"));

        mManager.receiveCommand(mView, 1, JavaOnlyArray.of());
        assertEquals("player.playVideo();", mPage.getLastEvaluatedJavascript());
        mManager.receiveCommand(mView, 2, null);
        assertEquals("player.pauseVideo();", mPage.getLastEvaluatedJavascript());
        mManager.receiveCommand(mView, 3, JavaOnlyArray.of(12.9));
        assertEquals("player.seekTo(12, true);", mPage.getLastEvaluatedJavascript());

        pageCalls("onReady", null, null);
        pageCalls("onPlaying", double.class, 212.5);
        pageCalls("onTimeChanged", double.class, 3.25);
        pageCalls("onPaused", null, null);
        pageCalls("onEnded", null, null);
        pageCalls("onError", int.class, 150);
        assertEquals(1, JsEvents.viewEvents(7, "onReady").size());
        assertEquals(212.5, JsEvents.viewEvents(7, "onPlaying").get(0).getDouble("duration"), 0);
        assertEquals(3.25, JsEvents.viewEvents(7, "onTimeChanged").get(0).getDouble("time"), 0);
        assertEquals(1, JsEvents.viewEvents(7, "onPaused").size());
        assertEquals(1, JsEvents.viewEvents(7, "onEnded").size());
        assertEquals(150, JsEvents.viewEvents(7, "onError").get(0).getInt("code"));
    }

    @Test
    public void mediaWithoutVideoIdAndSeekWithoutNumberAreIgnoredAndDefaultsAutostart() {
        media("time", 5.0);
        mManager.receiveCommand(mView, 3, JavaOnlyArray.of("x"));
        assertNull(mPage.getLastLoadDataWithBaseURL());
        assertNull(mPage.getLastEvaluatedJavascript());
        media("videoId", "abc", "time", null);
        assertTrue(mPage.getLastLoadDataWithBaseURL().data.contains("start: 0, autoplay: 1"));
    }
}
