/*
 * Checks the Chromecast package when no cast context exists, and the cast options it builds. The
 * first test starts the app and takes the package's two view managers, a route button and a video
 * view. It drives the video view's commands and media props, then asks the module for the cast
 * state. The second test reads the notification and receiver settings from CastOptionsProvider.
 */
package com.ralteno.chromecast;

import static com.google.android.gms.cast.framework.media.MediaIntentReceiver.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.ralteno.MainActivity;
import com.ralteno.chromecast.module.ChromecastModule;
import com.ralteno.host.JsEvents;
import com.ralteno.utils.StartedApp;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {
    @Test
    public void appStartsAndPackageGivesButtonAndViewsThatReportNoCastingWithoutCastContext() {
        StartedApp app = new StartedApp(null);
        assertFalse(app.mController.get().isFinishing());
        assertNull(ChromecastUtils.getCastContext());
        ThemedReactContext tc = new ThemedReactContext(app.mContext, app.mController.get());
        List<ViewManager> managers = new ChromecastPackage().createViewManagers(app.mContext);
        assertTrue(managers.get(0).createView(3, tc, null, null, null) instanceof MediaRouteButton);

        ViewManager video = managers.get(1);
        View view = video.createView(4, tc, null, null, null);
        JsEvents.clear();
        // Commands sent before any media, one of them with an argument, must not throw when there
        // is no cast context.
        video.receiveCommand(view, 1, null);
        video.receiveCommand(view, 3, JavaOnlyArray.of(5000.0));
        // A media map without sourceUrl must not raise onError.
        video.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of("title", "t"))));
        assertTrue(JsEvents.viewEvents(4, "onError").isEmpty());
        // With a sourceUrl but no cast context, the view reports a critical error instead of
        // loading anything.
        video.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("media", JavaOnlyMap.of("sourceUrl", "http://127.0.0.1/v"))));
        assertTrue(JsEvents.viewEvents(4, "onError").get(0).getBoolean("isCritical"));

        Object[] state = new Object[1];
        // The array lets the lambda keep the resolved value. idle() runs the pending looper work
        // before state[0] is read.
        app.mContext.getNativeModule(ChromecastModule.class).getCastState(new PromiseImpl(args -> state[0] = args[0], null));
        StartedApp.idle();
        assertEquals("UNAVAILABLE", state[0]);
    }

    @Test
    public void castOptionsNameNotificationActionsSkipStepTargetAndReceiver() {
        CastOptions options = new CastOptionsProvider().getCastOptions(RuntimeEnvironment.getApplication());
        NotificationOptions n = options.getCastMediaOptions().getNotificationOptions();
        assertEquals(Arrays.asList(ACTION_STOP_CASTING, ACTION_TOGGLE_PLAYBACK, ACTION_REWIND, ACTION_FORWARD), n.getActions());
        assertEquals(120000, n.getSkipStepMs());
        assertEquals(MainActivity.class.getName(), n.getTargetActivityClassName());
        assertEquals("CAST_RECEIVER_APP_ID", options.getReceiverApplicationId());
    }
}
