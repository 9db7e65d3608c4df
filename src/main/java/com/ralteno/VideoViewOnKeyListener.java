/*
 * Turns remote and keyboard keys into seeking and play/pause on the VLC video view, and batches
 * repeated seek presses into one delayed seek.
 */
package com.ralteno;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.ralteno.vlc.video.VLCVideoView;

final class VideoViewOnKeyListener implements View.OnKeyListener {
  private static final int SEEK_STEP = 15000;
  private static final int SEEK_TIMEOUT = 1000;

  private final Handler mSeekHandler = new Handler();

  private int mSeekMultiplier = 0;

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    final VLCVideoView videoView = (VLCVideoView) v;
    // Only key-down events with a repeat count of 0, 4, 8 and so on pass, so a held key acts on
    // every fourth repeat.
    if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() % 4 != 0) return false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
      case KeyEvent.KEYCODE_MEDIA_REWIND:
        if (videoView.isSeekable()) {
          mSeekMultiplier += keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ? -1 : 1;
          // Each press moves the multiplier by one 15000 ms step. With getTime at 60000 and a
          // multiplier of 2, the target is 90000, clamped to the range 0 to duration.
          final long seekTime = Math.max(Math.min(videoView.getTime() + mSeekMultiplier * SEEK_STEP, videoView.getDuration()), 0);
          // Reaching either end seeks at once; otherwise the seek waits one second for more
          // presses.
          final int seekTimeout = (seekTime != videoView.getDuration() && seekTime != 0) ? SEEK_TIMEOUT : 0;
          videoView.requestSeek(seekTime);
          // Cancels the pending seek so only the latest target is applied.
          mSeekHandler.removeCallbacksAndMessages(null);
          mSeekHandler.postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  if (videoView.isAttachedToWindow()) {
                    videoView.seek(seekTime);
                  }
                  // Reset even when the view has left, so that no stale presses add to the next seek.
                  mSeekMultiplier = 0;
                }
              },
              seekTimeout
          );
        }
        return true;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      case KeyEvent.KEYCODE_SPACE:
        if (event.getRepeatCount() > 0) return false;
        if (videoView.isPlaying()) videoView.pause();
        else videoView.play();
        return true;
    }
    return false;
  }
}
