/*
 * Plays media on the connected Cast device on behalf of a React view. loadMedia builds a load
 * request for the current session's RemoteMediaClient, follows that client through a status
 * callback and a progress listener, and reports changes through the event emitter. play, pause and
 * seek look up the current client afresh and do not use the followed one. Following ends on the
 * next load or when the view leaves the window, and the last reported player state is reset with
 * it.
 */
package com.ralteno.chromecast.video;

import android.net.Uri;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.ralteno.chromecast.ChromecastUtils;

final class ChromecastVideoView extends FrameLayout {
    /**
     * Sets the progress listener's period, so onTimeChanged is sent about once a second while
     * following.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final ChromecastVideoEventEmitter mEventEmitter;
    // The client the last load went to, followed until the next load or detach.
    private RemoteMediaClient mRemoteMediaClient;
    // Last player state reported, so each change is sent once.
    private int mPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;

    private final RemoteMediaClient.Callback mCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            // Reads the followed client; the callback is registered only on the client that
            // mRemoteMediaClient holds.
            int playerState = mRemoteMediaClient.getPlayerState();
            // Updates that leave the state as it was send nothing; e.g. PLAYING followed by
            // PLAYING emits onPlaying once.
            if (playerState == mPlayerState)
                return;

            mPlayerState = playerState;
            if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                // The duration is the client's stream duration in milliseconds, taken when playing
                // starts.
                mEventEmitter.emitOnPlaying(mRemoteMediaClient.getStreamDuration());
            } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                mEventEmitter.emitOnPaused();
            } else if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
                // Idle after a stop or a replacing load reports nothing.
                int idleReason = mRemoteMediaClient.getIdleReason();
                if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                    mEventEmitter.emitOnEndReached();
                } else if (idleReason == MediaStatus.IDLE_REASON_ERROR) {
                    mEventEmitter.emitOnError("Casting device failed to play the media");
                }
            }
        }
    };

    private final RemoteMediaClient.ProgressListener mProgressListener = new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long progress, long duration) {
            // Only the position is sent; the duration argument is not used.
            mEventEmitter.emitOnTimeChanged(progress);
        }
    };

    private final ResultCallback<RemoteMediaClient.MediaChannelResult> mLoadCallback = new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
        @Override
        public void onResult(RemoteMediaClient.MediaChannelResult result) {
            // Only a failed load is reported here; a successful load shows up through the status
            // callback.
            if (!result.getStatus().isSuccess()) {
                mEventEmitter.emitOnError("Casting device failed to load the media");
            }
        }
    };

    public ChromecastVideoView(ThemedReactContext context) {
        super(context);
        // The emitter reads this view's id at send time, so it can be built before React assigns
        // one.
        mEventEmitter = new ChromecastVideoEventEmitter(this, context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The media keeps playing on the device.
        unfollow();
    }

    // Times in milliseconds.
    public void loadMedia(String sourceUrl, long startTime, boolean autoplay, String title, String imageUrl) {
        // Looked up before anything else, so with no session the method only reports an error and
        // keeps following the previous client.
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient == null) {
            mEventEmitter.emitOnError("No casting device connected");
            return;
        }

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        // The title may be the manager's empty-string fallback.
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        // The manager passes "" for a missing image.
        if (!imageUrl.isEmpty()) {
            metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }

        // startTime is in milliseconds; e.g. 90000 starts playback at 1 min 30 s.
        MediaLoadRequestData request = new MediaLoadRequestData.Builder()
                .setMediaInfo(new MediaInfo.Builder(sourceUrl)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setMetadata(metadata)
                        .build())
                .setAutoplay(autoplay)
                .setCurrentTime(startTime)
                .build();

        // Drops the old client before the new one is registered, so no client carries this view's
        // callback twice. The reset state also means old media can't suppress the first report of
        // the new media.
        unfollow();
        mRemoteMediaClient = remoteMediaClient;
        // Registered before the load is sent, so the first status update of the new media is seen.
        remoteMediaClient.registerCallback(mCallback);
        remoteMediaClient.addProgressListener(mProgressListener, PROGRESS_INTERVAL_MS);
        // The result callback runs once the receiver answers the load.
        remoteMediaClient.load(request).setResultCallback(mLoadCallback);
    }

    /**
     * Goes to the session's current client, which may differ from the followed one; with no
     * session the call is dropped without an event.
     */
    public void play() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null)
            remoteMediaClient.play();
    }

    public void pause() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null)
            remoteMediaClient.pause();
    }

    /**
     * Position in milliseconds, passed on unchanged.
     */
    public void seek(long time) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null)
            remoteMediaClient.seek(new MediaSeekOptions.Builder().setPosition(time).build());
    }

    /**
     * Null when Play services give no CastContext or no Cast session is connected.
     */
    private static RemoteMediaClient getRemoteMediaClient() {
        CastContext castContext = ChromecastUtils.getCastContext();
        if (castContext == null)
            return null;

        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        return castSession != null ? castSession.getRemoteMediaClient() : null;
    }

    /**
     * Does nothing when nothing is followed, so a repeated detach or a first load needs no check.
     */
    private void unfollow() {
        if (mRemoteMediaClient == null)
            return;

        mRemoteMediaClient.unregisterCallback(mCallback);
        mRemoteMediaClient.removeProgressListener(mProgressListener);
        mRemoteMediaClient = null;
        // Reset so the first state of the next followed client is always reported.
        mPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    }
}
