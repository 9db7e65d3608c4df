/*
 * Keeps a list of the VLCVideoViews now attached to a window; the views add and remove themselves
 * from their attach and detach hooks. Activity callbacks are forwarded to them: media keys go to
 * one chosen view, and new intents go to every view.
 */
package com.ralteno.vlc.video;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

// Lets MainActivity hand keys and new intents to the VLCVideoViews attached to its window.
public final class VLCVideoCallbackManager {
    private final List<VLCVideoView> mVideoViews = new ArrayList<>();

    // Media keys go to the view that is playing, or else to the view attached last.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mVideoViews.isEmpty()) return false;
        // Example: with A, B and C attached and only B playing, B gets the key; with none playing,
        // C does; if several are playing, the one latest in the list wins.
        VLCVideoView target = mVideoViews.get(mVideoViews.size() - 1);
        for (VLCVideoView videoView : mVideoViews) {
            if (videoView.isPlaying()) target = videoView;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                target.play();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                target.pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                return target.onKey(keyCode, event);
        }
        // Other keys return false, so the activity handles them as usual.
        return false;
    }

    public void onNewIntent(Intent intent) {
        for (VLCVideoView videoView : mVideoViews) {
            // Every view receives the intent and filters it by its own id.
            videoView.onNotificationAction(intent);
        }
    }

    void addVideoView(VLCVideoView videoView) {
        mVideoViews.add(videoView);
    }

    void removeVideoView(VLCVideoView videoView) {
        mVideoViews.remove(videoView);
    }
}
