package com.ralteno.vlc;

import static android.os.Looper.getMainLooper;
import static android.view.KeyEvent.*;
import static com.ralteno.vlc.video.VLCVideoEvents.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.ralteno.*;
import com.ralteno.host.JsEvents;
import com.ralteno.utils.StartedApp;
import com.ralteno.vlc.video.VLCVideoView;

import java.time.Duration;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VLCPackageTest {
    private ActivityController<MainActivity> c;
    private ReactApplicationContext rc;
    private VLCVideoViewManager m;
    private VLCVideoView v;

    // Each test starts with the view attached, focused and playing from 60 s of 600 s
    @Before
    public void setUp() {
        // Set before the app starts and cleared in tearDown, so every test sees a 600000 ms media
        // and the renderers Hall and Kitchen.
        System.setProperty("libvlc.standin.length", "600000");
        System.setProperty("libvlc.standin.renderers", "Hall,Kitchen");
        StartedApp app = new StartedApp(null);
        c = app.mController;
        rc = app.mContext;
        // Uses the instance the host registered, so events travel through the app's own wiring.
        for (ViewManager vm : ((MainApplication) c.get().getApplication()).getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(rc)) {
            if (vm instanceof VLCVideoViewManager) m = (VLCVideoViewManager) vm;
        }
        v = m.createView(7, new ThemedReactContext(rc, c.get()), null, null, null);
        // Focusable in touch mode so requestFocus succeeds and key events reach v.
        v.setFocusableInTouchMode(true);
        c.get().addContentView(v, new ViewGroup.LayoutParams(100, 100));
        v.requestFocus();
        // past the first frame, whose layout holds other messages back
        idle(16);
        load("http://127.0.0.1/a.mkv");
    }

    @After
    public void tearDown() {
        // MainApplication's callback manager is static: it keeps attached views
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        System.clearProperty("libvlc.standin.length");
        System.clearProperty("libvlc.standin.renderers");
    }

    @Test
    public void playerPlaysPausesSeeksEndsAndFails() {
        assertEquals(600000, ev(ON_PLAYING_EVENT).get(0).getDouble("duration"), 0);
        idle(1000);
        // After 1000 ms the fourth time event reads 61000, one second past the 60000 start.
        assertEquals(61000, ev(ON_TIME_CHANGED_EVENT).get(3).getDouble("time"), 0);
        // Command 2 pauses and command 3 seeks to 599000 ms; exactly one event of each follows.
        m.receiveCommand(v, 2, null);
        m.receiveCommand(v, 3, JavaOnlyArray.of(599000.0));
        idle(0);
        assertEquals("1 1", ev(ON_PAUSED_EVENT).size() + " " + ev(ON_SEEK_PERFORMED_EVENT).size());
        // Command 1 resumes, and 1000 ms from 599000 reaches the 600000 end.
        m.receiveCommand(v, 1, null);
        idle(1000);
        assertEquals(1, ev(ON_END_REACHED_EVENT).size());
        // At the end of the media the notification is gone.
        assertNull(notification());
        // A file that does not exist gives a critical error.
        load("file:///no/such.mkv");
        assertTrue(ev(ON_ERROR_EVENT).get(0).getBoolean("isCritical"));
    }

    @Test
    public void keysSeekAndToggle() {
        for (int i = 0; i < 3; i++) c.get().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_RIGHT));
        // Each right press adds 15 s to the target, so three presses from 60000 request 75000,
        // 90000 and 105000.
        assertEquals(105000, ev(ON_SEEK_REQUESTED_EVENT).get(2).getDouble("time"), 0);
        idle(999);
        // 999 ms after the last press nothing has seeked; 1 ms more applies the last target,
        // 105000.
        assertEquals(0, ev(ON_SEEK_PERFORMED_EVENT).size());
        idle(1);
        assertEquals(105000, v.getTime());
        // through MainActivity; at either end the seek runs at once
        for (int i = 0; i < 7; i++) assertTrue(c.get().onKeyDown(KEYCODE_MEDIA_REWIND, new KeyEvent(ACTION_DOWN, KEYCODE_MEDIA_REWIND)));
        idle(0);
        assertEquals(0, v.getTime());
        c.get().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_CENTER));
        // DPAD_CENTER toggles the playing video to paused.
        assertFalse(v.isPlaying());
    }

    @Test
    public void notificationPausesAndGoesWithActivity() {
        Notification n = notification();
        assertEquals("react_native_vlc2_playback", n.getChannelId());
        // Delivers the first action's saved intent to the activity as a new intent, as tapping the
        // action would.
        c.newIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        idle(0);
        assertFalse(v.isPlaying());
        // Destroying the activity removes the notification.
        c.pause().stop().destroy();
        assertNull(notification());
    }

    @Test
    public void rendererPickedByNameIsSharedAndUnknownNameClears() {
        Object found = JsEvents.deviceEvents(VLCRendererEvents.ON_RENDERERS_CHANGED).get(1);
        assertEquals("{renderers=[Hall, Kitchen]}", StartedApp.text(found));
        VLCRendererModule r = rc.getNativeModule(VLCRendererModule.class);
        r.selectRenderer("Kitchen");
        idle(0);
        // Selecting Kitchen moves playback there from the current 60000 ms, as the log line shows.
        assertTrue(lastLog().endsWith("from 60000 of 600000 on Kitchen"));
        r.selectRenderer("Attic");
        idle(0);
        // An unknown name returns playback to this device.
        assertTrue(lastLog().endsWith(" on this device"));
    }

    @Test
    public void strayInputsAndDetachedViewsAreIgnored() {
        // A media map without sourceUrl must not start another play.
        m.updateProperties(v, new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of("title", "x"))));
        // A string seek argument is ignored.
        m.receiveCommand(v, 3, JavaOnlyArray.of("5"));
        // The same pause intent with viewId 8 names no view here, so v keeps playing.
        c.newIntent(new Intent(shadowOf(notification().actions[0].actionIntent).getSavedIntent()).putExtra("viewId", 8));
        idle(0);
        assertEquals("1 0", ev(ON_PLAYING_EVENT).size() + " " + ev(ON_SEEK_PERFORMED_EVENT).size());
        ((ViewGroup) v.getParent()).removeView(v);
        // With v detached, MainActivity does not handle the key and v keeps playing.
        assertFalse(c.get().onKeyDown(KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE)));
        assertTrue(v.isPlaying());
    }

    private Notification notification() {
        return shadowOf(c.get().getSystemService(NotificationManager.class)).getNotification(11740);
    }

    private void load(String url) {
        // Every load starts at 60000 ms with autoplay.
        m.updateProperties(v, new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of("sourceUrl", url, "startTime", 60000.0, "autoplay", true))));
        idle(0);
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VLC");
        // The newest VLC line; this throws if nothing is logged under that tag.
        return logs.get(logs.size() - 1).msg;
    }

    private static List<ReadableMap> ev(String name) {
        return JsEvents.viewEvents(7, name);
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
