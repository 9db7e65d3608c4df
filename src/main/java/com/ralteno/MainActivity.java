/*
 * Hosts the React Native root component and passes new intents and key presses to the shared video
 * callback manager held by MainApplication. It triggers the cast context lookup when created. When
 * destroyed, it cancels the notification posted under VLCVideoView's id.
 */
package com.ralteno;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.ReactActivity;
import com.ralteno.chromecast.ChromecastUtils;
import com.ralteno.vlc.video.VLCVideoView;

public final class MainActivity extends ReactActivity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ChromecastUtils.getCastContext();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    MainApplication.sVideoCallbackManager.onNewIntent(intent);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The manager sees each key first, and the default activity handling runs only when it returns
    // false.
    return MainApplication.sVideoCallbackManager.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    NotificationManagerCompat.from(this).cancel(VLCVideoView.NOTIFICATION_ID);
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "Stremio";
  }
}
