/*
 * Runs MainActivity under Robolectric and checks that it forwards events to React Native and tears
 * down. It sends a view intent and reads the url from the recorded device event. It then attaches
 * a view built by the RCTVLCVideoView manager, so a media-pause key is handled. Finally it posts a
 * notification and destroys the activity, expecting the notification gone and the React context
 * back at BEFORE_CREATE.
 */
package com.ralteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.ralteno.host.JsEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void intentsKeysAndDestroyReachReactNativeAndThePlayer() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = c.get();
        // The current React context must already exist once setup() returns, because the test
        // later takes native modules from it.
        ReactApplicationContext rc = (ReactApplicationContext) ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("stremio:///detail/movie/tt1")));
        assertEquals("stremio:///detail/movie/tt1", ((ReadableMap) JsEvents.deviceEvents("stremio:onNewIntent").get(0)).getString("url"));

        // a media key goes to the player view in the activity's window
        View player = rc.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE().get("RCTVLCVideoView")
                .createView(3, new ThemedReactContext(rc, activity), null, null, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(player);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Destroying the activity must clear this id. A bare Notification is enough because only
        // its presence is checked.
        notifications.notify(11740, new Notification());
        c.pause().stop().destroy();
        assertNull(shadowOf(notifications).getNotification(11740));
        assertEquals(LifecycleState.BEFORE_CREATE, rc.getLifecycleState());
    }
}
