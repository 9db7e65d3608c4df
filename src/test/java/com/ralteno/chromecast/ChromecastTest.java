package com.ralteno.chromecast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.ralteno.MainActivity;
import com.ralteno.MainApplication;
import com.ralteno.chromecast.module.ChromecastModule;
import com.ralteno.host.JsEvents;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void activityStartsWithoutCastContext() {
        assertFalse(start().get().isFinishing());
        assertNull(ChromecastUtils.getCastContext());
    }

    @Test
    public void packageGivesCastButtonAndVideoViewAndModuleReportingNoCasting() {
        ActivityController<MainActivity> c = start();
        ReactApplicationContext rc = (ReactApplicationContext) ((MainApplication) c.get().getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        ThemedReactContext tc = new ThemedReactContext(rc, c.get());
        List<ViewManager> managers = new ChromecastPackage().createViewManagers(rc);

        assertTrue(managers.get(0).createView(3, tc, null, null, null) instanceof MediaRouteButton);

        ViewManager video = managers.get(1);
        View view = video.createView(4, tc, null, null, null);
        JsEvents.clear();
        video.receiveCommand(view, 1, null);
        video.receiveCommand(view, 3, JavaOnlyArray.of(5000.0));
        video.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of("title", "t"))));
        assertTrue(JsEvents.viewEvents(4, "onError").isEmpty());
        video.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of("sourceUrl", "http://127.0.0.1:11470/v.mp4", "startTime", 1000.0))));
        ReadableMap error = JsEvents.viewEvents(4, "onError").get(0);
        assertTrue(error.getBoolean("isCritical"));

        Object[] state = new Object[1];
        rc.getNativeModule(ChromecastModule.class).getCastState(new PromiseImpl(args -> state[0] = args[0], null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("UNAVAILABLE", state[0]);
    }

    @Test
    public void castOptionsNameNotificationActionsSkipStepTargetAndReceiver() {
        CastOptions options = new CastOptionsProvider().getCastOptions(RuntimeEnvironment.getApplication());
        NotificationOptions n = options.getCastMediaOptions().getNotificationOptions();
        assertEquals(Arrays.asList(MediaIntentReceiver.ACTION_STOP_CASTING, MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_REWIND, MediaIntentReceiver.ACTION_FORWARD), n.getActions());
        assertEquals(120000, n.getSkipStepMs());
        assertEquals(MainActivity.class.getName(), n.getTargetActivityClassName());
        assertEquals("CAST_RECEIVER_APP_ID", options.getReceiverApplicationId());
    }
}
