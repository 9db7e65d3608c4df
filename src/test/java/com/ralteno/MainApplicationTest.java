/*
 * Checks what MainApplication sets up at start and which React packages it registers. The first
 * test reads the crash reporter's bundle_hash, the stored right-to-left flag and two notification
 * channels. The second collects the simple class names of the packages the instance manager holds
 * and compares the whole list, order included.
 */
package com.ralteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startsWithCrashReportingAndSilentChannels() {
        final Context app = RuntimeEnvironment.getApplication();
        // no JavaScript bundle in this repository
        assertEquals("-", ACRA.getErrorReporter().getCustomData("bundle_hash"));
        // Reading with a default of true means the assertion passes only if the app has stored
        // false.
        assertFalse(app.getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", Context.MODE_PRIVATE)
                .getBoolean("RCTI18nUtil_allowRTL", true));
        final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // One channel is found through a string resource and the other through a literal id. If
        // either was never created, it comes back null and the getName check throws.
        final NotificationChannel playback = notificationManager.getNotificationChannel(app.getString(R.string.react_native_vlc2_channel_id));
        final NotificationChannel server = notificationManager.getNotificationChannel("stremio-server-channel");
        assertEquals("Playback", playback.getName());
        assertEquals("Stremio Server", server.getName());
        // Both channels must carry no sound, badge, lights or vibration. Android fixes these
        // settings at creation, so they show what the app created.
        for (NotificationChannel channel : Arrays.asList(playback, server)) {
            assertNull(channel.getSound());
            assertFalse(channel.canShowBadge());
            assertFalse(channel.shouldShowLights());
            assertFalse(channel.shouldVibrate());
        }
    }

    @Test
    public void packageListBuildsEveryPackageInOrder() {
        final List<String> names = new ArrayList<>();
        for (ReactPackage reactPackage : ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getPackages()) {
            names.add(reactPackage.getClass().getSimpleName());
        }
        // CoreModulesPackage is added by the instance manager ahead of the app's own list. Adding,
        // removing or reordering any package in the app means updating this list.
        assertEquals(Arrays.asList("CoreModulesPackage", "MainReactPackage", "CrashReportingPackage", "ChromecastPackage", "RealmReactPackage",
                "VLCPackage", "VLCCastPackage", "FBSDKPackage", "SystemUiFlagsPackage", "IntentManagerPackage",
                "FocusableViewPackage", "StremioUtilsPackage", "OrientationViewPackage", "IconPackage", "SwitchPackage",
                "RecyclerViewPackage", "CircularProgressPackage", "GradientPackage", "StremioTextInputPackage",
                "ProtocolHandlerPackage", "NetInfoPackage", "SubtitlesPackage", "StremioServerPackage",
                "RCTYoutubeVideoPackage", "SvgPackage", "SafeAreaContextPackage"), names);
    }
}
