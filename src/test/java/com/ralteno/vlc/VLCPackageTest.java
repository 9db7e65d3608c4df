package com.ralteno.vlc;

import static android.os.Looper.getMainLooper;
import static android.view.KeyEvent.*;
import static com.ralteno.vlc.video.VLCVideoEvents.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.databinding.ObservableField;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ralteno.MainActivity;
import com.ralteno.MainApplication;
import com.ralteno.host.JsEvents;
import com.ralteno.vlc.video.VLCVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.videolan.libvlc.RendererItem;

@RunWith(RobolectricTestRunner.class)
public class VLCPackageTest {
    private static final String URL = "http://127.0.0.1/a.mkv";
    private ActivityController<MainActivity> c;
    private ReactContext rc;
    private VLCVideoViewManager m;
    private VLCVideoView v;

    @Before
    public void setUp() {
        System.setProperty("libvlc.standin.length", "600000");
        System.setProperty("libvlc.standin.renderers", "Hall,Kitchen");
        c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        ReactInstanceManager rim = ((MainApplication) c.get().getApplication()).getReactNativeHost().getReactInstanceManager();
        rc = rim.getCurrentReactContext();
        for (ViewManager vm : rim.getOrCreateViewManagers((ReactApplicationContext) rc)) {
            if (vm instanceof VLCVideoViewManager) m = (VLCVideoViewManager) vm;
        }
        v = m.createView(7, new ThemedReactContext((ReactApplicationContext) rc, c.get()), null, null, null);
        v.setFocusableInTouchMode(true);
        c.get().addContentView(v, new ViewGroup.LayoutParams(100, 100));
        v.requestFocus();
        // past the first frame, whose layout holds other messages back
        idle(16);
    }

    @After
    public void tearDown() {
        if (v != null && v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        if (v != null) m.onDropViewInstance(v);
        System.clearProperty("libvlc.standin.length");
        System.clearProperty("libvlc.standin.renderers");
    }

    @Test
    public void playerPlaysPausesSeeksEndsAndFails() {
        load(URL);
        assertEquals(600000, ev(ON_PLAYING_EVENT).get(0).getDouble("duration"), 0);
        idle(1000);
        assertEquals(61000, last(ON_TIME_CHANGED_EVENT).getDouble("time"), 0);
        m.receiveCommand(v, 2, null);
        m.receiveCommand(v, 3, JavaOnlyArray.of(599000.0));
        idle(0);
        assertEquals(1, ev(ON_PAUSED_EVENT).size());
        assertEquals(1, ev(ON_SEEK_PERFORMED_EVENT).size());
        m.receiveCommand(v, 1, null);
        idle(1000);
        assertEquals(1, ev(ON_END_REACHED_EVENT).size());
        load("file:///no/such.mkv");
        assertTrue(last(ON_ERROR_EVENT).getBoolean("isCritical"));
    }

    @Test
    public void keysSeekAndToggle() {
        load(URL);
        for (int i = 0; i < 3; i++) c.get().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_RIGHT));
        assertEquals(105000, last(ON_SEEK_REQUESTED_EVENT).getDouble("time"), 0);
        idle(999);
        assertEquals(0, ev(ON_SEEK_PERFORMED_EVENT).size());
        idle(1);
        assertEquals(105000, v.getTime());
        for (int i = 0; i < 7; i++) assertTrue(c.get().onKeyDown(KEYCODE_MEDIA_REWIND, new KeyEvent(ACTION_DOWN, KEYCODE_MEDIA_REWIND)));
        idle(0);
        assertEquals(0, v.getTime());
        c.get().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_CENTER));
        assertFalse(v.isPlaying());
        c.get().onKeyDown(KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(v.isPlaying());
    }

    @Test
    public void notificationPausesAndGoesWithActivity() {
        load(URL);
        Notification n = notification();
        assertEquals("react_native_vlc2_playback", n.getChannelId());
        c.newIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        idle(0);
        assertFalse(v.isPlaying());
        c.pause().stop().destroy();
        assertNull(notification());
    }

    @Test
    public void rendererPickedByNameIsShared() throws Exception {
        ReadableMap found = (ReadableMap) JsEvents.deviceEvents(VLCRendererEvents.ON_RENDERERS_CHANGED).get(1);
        assertEquals("[Hall, Kitchen]", found.getArray("renderers").toArrayList().toString());
        load(URL);
        rc.getNativeModule(VLCRendererModule.class).selectRenderer("Kitchen");
        idle(0);
        assertEquals("Kitchen", selected().get().displayName);
        assertTrue(ShadowLog.getLogsForTag("VLC").toString().contains("from 60000 of 600000 on Kitchen"));
    }

    @Test
    public void strayInputsAndDetachedViewsAreIgnored() {
        load(URL);
        m.updateProperties(v, new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of("title", "x"))));
        m.receiveCommand(v, 3, JavaOnlyArray.of("5"));
        c.newIntent(new Intent(shadowOf(notification().actions[0].actionIntent).getSavedIntent()).putExtra("viewId", 8));
        idle(0);
        assertEquals(1, ev(ON_PLAYING_EVENT).size());
        assertEquals(0, ev(ON_SEEK_PERFORMED_EVENT).size());
        ((ViewGroup) v.getParent()).removeView(v);
        assertFalse(c.get().onKeyDown(KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE)));
        assertTrue(v.isPlaying());
    }

    @Test
    public void endDropsNotificationAndUnknownRendererClears() throws Exception {
        load(URL);
        m.receiveCommand(v, 3, JavaOnlyArray.of(600000.0));
        idle(0);
        assertEquals(1, ev(ON_END_REACHED_EVENT).size());
        assertNull(notification());
        VLCRendererModule r = rc.getNativeModule(VLCRendererModule.class);
        r.selectRenderer("Hall");
        r.selectRenderer("Attic");
        idle(0);
        assertNull(selected().get());
    }

    private Notification notification() {
        return shadowOf(c.get().getSystemService(NotificationManager.class)).getNotification(11740);
    }

    private ObservableField<RendererItem> selected() throws Exception {
        Field f = MainApplication.class.getDeclaredField("mSelectedCastRenderer");
        f.setAccessible(true);
        return (ObservableField<RendererItem>) f.get(c.get().getApplication());
    }

    private void load(String url) {
        m.updateProperties(v, new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of("sourceUrl", url, "startTime", 60000.0, "autoplay", true))));
        idle(0);
    }

    private static List<ReadableMap> ev(String name) {
        return JsEvents.viewEvents(7, name);
    }

    private static ReadableMap last(String name) {
        return ev(name).get(ev(name).size() - 1);
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
