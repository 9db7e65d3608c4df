/*
 * Supplies the cast framework's options: media notification controls, the activity opened from the
 * notification and expanded controller, and session resume and reconnection.
 */
package com.ralteno.chromecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.ralteno.MainActivity;
import com.ralteno.R;

import java.util.ArrayList;
import java.util.List;

public final class CastOptionsProvider implements OptionsProvider {
  public CastOptions getCastOptions(Context context) {
    List<String> buttonActions = new ArrayList<>();
    buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);
    buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
    buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
    buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
    
    // All four actions show in the compact notification through indices 0 to 3 of buttonActions.
    // Rewind and forward move by 120000 ms, which is two minutes, and tapping the notification
    // leads to MainActivity.
    NotificationOptions notificationOptions = new NotificationOptions.Builder()
      .setActions(buttonActions, new int[] {0, 1, 2, 3})
      .setSkipStepMs(120000)
      .setRewindDrawableResId(R.drawable.ic_rewind_black_24dp)
      .setForwardDrawableResId(R.drawable.ic_forward_black_24dp)
      .setTargetActivityClassName(MainActivity.class.getName())
      .build();
    
    CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
      .setNotificationOptions(notificationOptions)
      .setExpandedControllerActivityClassName(MainActivity.class.getName())
      .build();
    
    // A saved session is resumed, and the reconnection service restores a dropped connection.
    return new CastOptions.Builder()
      .setResumeSavedSession(true)
      .setEnableReconnectionService(true)
      .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
      .setCastMediaOptions(mediaOptions)
      .build();
  }

  public List<SessionProvider> getAdditionalSessionProviders(Context context) {
    // Null means no session providers beyond the default cast one.
    return null;
  }
}
