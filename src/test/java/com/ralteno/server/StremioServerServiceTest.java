package com.ralteno.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralteno.utils.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StremioServerServiceTest {
    @Test
    public void moduleStartsServiceInForegroundAndAsksAndroidToStopIt() throws Exception {
        System.setProperty("libvlc.standin.renderers", "TV");
        StartedApp app = new StartedApp(null);
        ShadowApplication system = shadowOf(app.mController.get().getApplication());
        StremioServerServiceModule module = app.mContext.getNativeModule(StremioServerServiceModule.class);
        // Cleared so that the wait below only matches log lines from this start.
        ShadowLog.clear();
        module.start();
        // Under Robolectric, startService is only recorded by the shadow application, so the test
        // builds the service itself from this intent.
        Intent intent = system.getNextStartedService();
        assertEquals(StremioServerService.class.getName(), intent.getComponent().getClassName());
        // Never destroyed: onDestroy ends the process.
        ShadowService service = shadowOf(Robolectric.buildService(StremioServerService.class, intent).create().startCommand(0, 1).get());
        assertEquals("stremio-server-channel", service.getLastForegroundNotification().getChannelId());
        // The latest wake lock must be held while the service runs.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Timer threads start discoverers
        StartedApp.await(() -> ShadowLog.getLogsForTag("VLC").stream().anyMatch(l -> l.msg.endsWith("found TV")) && StartedApp.serverListening());
        // Cleared before stop so later tests in the process do not see the TV renderer.
        System.clearProperty("libvlc.standin.renderers");
        module.stop();
        // stop must target the same component that start did.
        assertEquals(intent.getComponent(), system.getNextStoppedService().getComponent());
    }
}
