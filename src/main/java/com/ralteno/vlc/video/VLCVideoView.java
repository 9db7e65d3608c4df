/*
 * Wraps one libvlc MediaPlayer that draws into a full-size VLCVideoLayout. Player events become
 * React Native events addressed to the view's id, and playing, pausing, ending, errors and stops
 * post, update or cancel the shared notification. While attached, the view is listed in
 * VLCVideoCallbackManager and follows the shared renderer field. Detaching undoes that, and only
 * release frees the player.
 */
package com.ralteno.vlc.video;

import static com.ralteno.vlc.video.VLCVideoEvents.*;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ralteno.MainActivity;
import com.ralteno.R;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererItem;
import org.videolan.libvlc.util.VLCVideoLayout;

// Plays through libvlc on this device or the shared renderer. While it plays it posts the "Playback"
// notification, whose actions reopen MainActivity and come back through VLCVideoCallbackManager.
public final class VLCVideoView extends FrameLayout {
    // The id MainActivity.onDestroy cancels.
    public static final int NOTIFICATION_ID = 11740;
    /**
     * Qualified by the full class name, giving com.ralteno.vlc.video.VLCVideoView.PLAY.
     */
    static final String ACTION_PLAY = VLCVideoView.class.getName() + ".PLAY";
    static final String ACTION_PAUSE = VLCVideoView.class.getName() + ".PAUSE";
    // The notification's intents carry the view's id, so only the view that posted it acts.
    static final String EXTRA_VIEW_ID = "viewId";

    /**
     * Used for every EncounteredError event, whatever its cause.
     */
    private static final String MEDIA_ERROR_MESSAGE = "VLC encountered an error with this media.";

    /**
     * Values of hwDecoderMode sent from JavaScript; 1 has no constant here and lands in
     * loadMedia's default branch.
     */
    private static final int HW_ACCELERATION_AUTOMATIC = -1;
    private static final int HW_ACCELERATION_DISABLED = 0;
    private static final int HW_ACCELERATION_FULL = 2;

    private final MediaPlayer mMediaPlayer;
    private final LibVLC mLibVLC;
    private final VLCVideoLayout mVideoLayout;
    private final ObservableField<RendererItem> mSelectedRenderer;
    private final VLCVideoCallbackManager mCallbackManager;

    /**
     * Used as the notification title; it stays empty until loadMedia sets it.
     */
    private String mTitle = "";
    private OnKeyListener mOnKeyListener;

    // Playing media restarts on a new renderer from the same time: libvlc takes it only at the start.
    private final Observable.OnPropertyChangedCallback mSelectedRendererListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int propertyId) {
            final boolean playing = mMediaPlayer.isPlaying();
            final long time = mMediaPlayer.getTime();
            mMediaPlayer.setRenderer(mSelectedRenderer.get());
            // When the player is paused or stopped, only the renderer is swapped. Example: if it
            // is playing at 95000 ms, it stops, plays again and then calls setTime(95000).
            if (playing) {
                mMediaPlayer.stop();
                mMediaPlayer.play();
                mMediaPlayer.setTime(time);
            }
        }
    };

    private final MediaPlayer.EventListener mMediaPlayerEventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.Buffering:
                    // The buffering value is a float, and the cast drops the fraction: 42.7 is
                    // sent as 42.
                    emit(ON_BUFFERING_EVENT, "buffering", (long) event.getBuffering());
                    break;

                case MediaPlayer.Event.Playing:
                    // Fires on every start and every resume after a pause, so JavaScript gets the
                    // duration, track lists and selected ids again each time.
                    emit(ON_PLAYING_EVENT, "duration", mMediaPlayer.getLength());
                    emitTracks(ON_AUDIO_TRACKS_CHANGED_EVENT, "audioTracks", mMediaPlayer.getAudioTracks());
                    emit(ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT, "id", mMediaPlayer.getAudioTrack());
                    emitTracks(ON_SUBTITLE_TRACKS_CHANGED_EVENT, "subtitleTracks", mMediaPlayer.getSpuTracks());
                    emit(ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT, "id", mMediaPlayer.getSpuTrack());
                    // Posts the notification with a Pause button, marked ongoing so it cannot be
                    // swiped away while playing.
                    showNotification(true);
                    break;

                case MediaPlayer.Event.Paused:
                    emit(ON_PAUSED_EVENT, Arguments.createMap());
                    // Replaces it with a Play button and drops the ongoing flag, so the user can
                    // dismiss it.
                    showNotification(false);
                    break;

                case MediaPlayer.Event.TimeChanged:
                    emit(ON_TIME_CHANGED_EVENT, "time", event.getTimeChanged());
                    break;

                case MediaPlayer.Event.EndReached:
                    emit(ON_END_REACHED_EVENT, Arguments.createMap());
                    // End, error and stop all cancel the notification instead of leaving a Play
                    // button behind.
                    cancelNotification();
                    break;

                case MediaPlayer.Event.EncounteredError:
                    WritableMap error = Arguments.createMap();
                    error.putString("message", MEDIA_ERROR_MESSAGE);
                    error.putBoolean("isCritical", true);
                    emit(ON_ERROR_EVENT, error);
                    cancelNotification();
                    break;

                case MediaPlayer.Event.Stopped:
                    cancelNotification();
                    break;
            }
        }
    };

    public VLCVideoView(ThemedReactContext context, LibVLC libVLC, ObservableField<RendererItem> selectedRenderer,
                        VLCVideoCallbackManager callbackManager) {
        super(context);

        mLibVLC = libVLC;
        mSelectedRenderer = selectedRenderer;
        mCallbackManager = callbackManager;

        mVideoLayout = new VLCVideoLayout(context);
        // Fills this FrameLayout so the video takes the React view's full size.
        addView(mVideoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMediaPlayer = new MediaPlayer(libVLC);
        // Set before any media is loaded, so no event from the first loadMedia is missed.
        mMediaPlayer.setEventListener(mMediaPlayerEventListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Video output is bound only while attached; onDetachedFromWindow undoes these steps in
        // reverse order.
        mMediaPlayer.attachViews(mVideoLayout, null, false, false);
        mSelectedRenderer.addOnPropertyChangedCallback(mSelectedRendererListener);
        // Read again on attach because the listener is off while detached, and the choice may have
        // changed in the meantime.
        mMediaPlayer.setRenderer(mSelectedRenderer.get());
        mCallbackManager.addVideoView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mCallbackManager.removeVideoView(this);
        mSelectedRenderer.removeOnPropertyChangedCallback(mSelectedRendererListener);
        // The player itself is kept; only release frees it.
        mMediaPlayer.detachViews();
    }

    // The cast service's options: mode 1 and unknown modes also turn off direct rendering.
    public void loadMedia(String sourceUrl, long startTime, boolean autoplay, int hwDecoderMode,
                          String title, int embeddedAudioTrackId, int embeddedSubtitlesTrackId) {
        mTitle = title;

        Media media = new Media(mLibVLC, Uri.parse(sourceUrl));
        switch (hwDecoderMode) {
            case HW_ACCELERATION_AUTOMATIC:
                break;

            case HW_ACCELERATION_DISABLED:
                media.setHWDecoderEnabled(false, false);
                break;

            case HW_ACCELERATION_FULL:
                media.setHWDecoderEnabled(true, true);
                break;

            default:
                media.setHWDecoderEnabled(true, true);
                media.addOption(":no-mediacodec-dr");
                media.addOption(":no-omxil-dr");
                break;
        }

        if (startTime > 0) {
            // startTime is in ms but the option takes whole seconds: 90500 becomes
            // ":start-time=90".
            media.addOption(":start-time=" + startTime / 1000);
        }
        media.addOption(":audio-track-id=" + embeddedAudioTrackId);
        media.addOption(":sub-track-id=" + embeddedSubtitlesTrackId);

        // Set before setMedia so the chosen renderer is already in place when playback starts.
        mMediaPlayer.setRenderer(mSelectedRenderer.get());
        mMediaPlayer.setMedia(media);
        // The player holds its own reference.
        media.release();

        // Without autoplay the media only loads; no Playing event or notification follows until
        // play is called.
        if (autoplay) {
            mMediaPlayer.play();
        }
    }

    public boolean isSeekable() {
        return mMediaPlayer.isSeekable();
    }

    public long getTime() {
        return mMediaPlayer.getTime();
    }

    public long getDuration() {
        return mMediaPlayer.getLength();
    }

    /**
     * Only emits the event; the player does not move here.
     */
    public void requestSeek(long time) {
        emit(ON_SEEK_REQUESTED_EVENT, "time", time);
    }

    /**
     * The performed event goes out right after setTime, without waiting for libvlc to finish
     * seeking.
     */
    public void seek(long time) {
        mMediaPlayer.setTime(time);
        emit(ON_SEEK_PERFORMED_EVENT, Arguments.createMap());
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void play() {
        mMediaPlayer.play();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    // When React Native drops the view.
    public void release() {
        // Frees the native player. The notification is cancelled no matter which view posted it.
        mMediaPlayer.release();
        cancelNotification();
    }

    // Kept so VLCVideoCallbackManager can hand it keys while the view has no focus.
    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        super.setOnKeyListener(onKeyListener);
        mOnKeyListener = onKeyListener;
    }

    boolean onKey(int keyCode, KeyEvent event) {
        // Returns false when no listener is set, so the key counts as unhandled.
        return mOnKeyListener != null && mOnKeyListener.onKey(this, keyCode, event);
    }

    void onNotificationAction(Intent intent) {
        // An intent without the extra reads NO_ID, so it matches only a view whose own id is also
        // NO_ID.
        if (intent.getIntExtra(EXTRA_VIEW_ID, NO_ID) != getId()) return;
        // Any other action is ignored.
        if (ACTION_PAUSE.equals(intent.getAction())) pause();
        else if (ACTION_PLAY.equals(intent.getAction())) play();
    }

    private void showNotification(boolean playing) {
        final Context context = getContext();
        // The button offers the opposite of the current state: a playing view offers pause, a
        // paused one offers play.
        final Intent intent = new Intent(context, MainActivity.class)
                .setAction(playing ? ACTION_PAUSE : ACTION_PLAY)
                .putExtra(EXTRA_VIEW_ID, getId());
        // PendingIntents are matched on component and action, not extras. With the same request
        // code, FLAG_UPDATE_CURRENT rewrites the view id inside the existing one, while the play
        // and pause actions stay separate.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.react_native_vlc2_channel_id))
                .setSmallIcon(R.drawable.ic_stremio_tray)
                .setContentTitle(mTitle)
                .setOngoing(playing)
                .addAction(playing ? R.drawable.vlc_pause : R.drawable.vlc_play, playing ? "Pause" : "Play", pendingIntent)
                .build();
        // Every view uses the same id, so a later view's notification replaces an earlier one's.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        // Cancels whatever the shared id shows, even if another view posted it.
        NotificationManagerCompat.from(getContext()).cancel(NOTIFICATION_ID);
    }

    // The cast view's payloads: times in ms, tracks as {id, name}; JavaScript numbers are doubles.
    private void emit(String eventName, String key, long value) {
        WritableMap event = Arguments.createMap();
        event.putDouble(key, value);
        emit(eventName, event);
    }

    // libvlc gives null when the media has no tracks of a kind; JavaScript then gets an empty list.
    private void emitTracks(String eventName, String key, MediaPlayer.TrackDescription[] tracks) {
        WritableArray array = Arguments.createArray();
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            WritableMap item = Arguments.createMap();
            item.putInt("id", tracks[i].id);
            item.putString("name", tracks[i].name);
            array.pushMap(item);
        }
        WritableMap event = Arguments.createMap();
        event.putArray(key, array);
        emit(eventName, event);
    }

    /**
     * getContext is the ThemedReactContext given to the constructor, so the cast holds. The event
     * goes to the JavaScript component whose tag equals getId.
     */
    private void emit(String eventName, WritableMap event) {
        ((ThemedReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, event);
    }
}
