/*
 * Hosts a YouTubeVideoView that fills this FrameLayout and forwards play, pause, seek and load
 * calls to it without changes.
 */
package com.ralteno.rctyoutubevideo;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.ralteno.youtubevideo.YouTubeVideoView;

final class RCTYouTubeVideoView extends FrameLayout {
    private final YouTubeVideoView mVideoView;

    public RCTYouTubeVideoView(final ThemedReactContext context) {
        super(context);
        // The emitter is bound to this outer view, not the inner player, and is handed to the
        // player when it is created.
        final RCTYoutubeVideoEventEmitter eventEmitter = new RCTYoutubeVideoEventEmitter(this, context);
        mVideoView = new YouTubeVideoView(context, eventEmitter);
        addView(mVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void play() {
        mVideoView.play();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void seek(final int time) {
        mVideoView.seek(time);
    }

    public void loadMedia(final String videoId, final int time, final boolean autostart) {
        mVideoView.loadMedia(videoId, time, autostart);
    }
}
