/*
 * Runs media playback in a foreground Android service, keeping the CPU awake with a partial wake
 * lock while LibVLC streams media to a renderer found on the network. Clients reach it only
 * through Messenger messages: MessageHandler turns register, unregister and action messages into
 * calls on the service, and the service answers by sending event Bundles to every registered
 * client messenger. Renderer discoverers fill a shared set that setRenderer picks from by display
 * name. loadMedia keeps its arguments in mLoadArgs, so an identical repeat load is ignored and
 * seek can reload the same media at a new start time, while player events drive the outgoing
 * events and clear the loaded state on end or error.
 */
package com.ralteno.server;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ralteno.MainApplication;
import com.ralteno.R;
import com.ralteno.utils.StremioUtils;
import com.ralteno.vlccast.VLCCastVideoEvents;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;

public final class StremioServerService extends Service {

    /**
     * The notification from createNotification is posted on this channel id; on Android 8 and
     * later a channel with this id has to exist for it to be shown.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "stremio-server-channel";

    /**
     * Values of Message.what handled by MessageHandler; MESSAGE_EVENT is the what of every message
     * emitEvent sends back to clients.
     */
    public static final int MESSAGE_REGISTER_CLIENT = 1;
    public static final int MESSAGE_UNREGISTER_CLIENT = 2;
    public static final int MESSAGE_ACTION = 3;
    public static final int MESSAGE_EVENT = 4;

    /**
     * An action Bundle holds its action name under MESSAGE_ACTION_TYPE and a nested Bundle of
     * arguments under MESSAGE_ACTION_ARGS.
     */
    public static final String MESSAGE_ACTION_TYPE = "actionType";
    public static final String MESSAGE_ACTION_SET_RENDERER = "setRenderer";
    public static final String MESSAGE_ACTION_LOAD_MEDIA = "loadMedia";
    public static final String MESSAGE_ACTION_PLAY = "play";
    public static final String MESSAGE_ACTION_PAUSE = "pause";
    public static final String MESSAGE_ACTION_SEEK = "seek";
    public static final String MESSAGE_ACTION_UNLOAD_MEDIA = "unloadMedia";

    public static final String MESSAGE_ACTION_ARGS = "actionArgs";

    /**
     * Keys inside the nested argument Bundle; loadMedia also uses them as keys of mLoadArgs and
     * uses some as query parameter names on the media URI.
     */
    public static final String MESSAGE_ACTION_RENDERER_ARG = "renderer";
    public static final String MESSAGE_ACTION_SOURCE_URL_ARG = "sourceUrl";
    public static final String MESSAGE_ACTION_START_TIME_ARG = "startTime";
    public static final String MESSAGE_ACTION_AUTOPLAY_ARG = "autoplay";
    public static final String MESSAGE_ACTION_HW_DECODER_MODE_ARG = "hwDecoderMode";
    public static final String MESSAGE_ACTION_TITLE_ARG = "title";
    public static final String MESSAGE_ACTION_IMAGE_URL_ARG = "imageUrl";
    public static final String MESSAGE_ACTION_EMBEDDED_AUDIO_TRACK_ID_ARG = "embeddedAudioTrackId";
    public static final String MESSAGE_ACTION_EMBEDDED_SUBTITLE_TRACK_ID_ARG = "embeddedSubtitlesTrackId";
    public static final String MESSAGE_ACTION_SUBTITLES_URL_ARG = "subtitlesUrl";
    public static final String MESSAGE_ACTION_SUBTITLES_DELAY_ARG = "subtitlesDelay";
    public static final String MESSAGE_ACTION_SUBTITLES_SIZE_ARG = "subtitlesSize";
    public static final String MESSAGE_ACTION_SUBTITLES_BACKGROUND_COLOR_ARG = "subtitlesBackgroundColor";

    /**
     * Read only for the seek action and passed on as a start time, so it is in milliseconds like
     * startTime.
     */
    public static final String MESSAGE_ACTION_SEEK_TIME_ARG = "seekTime";

    /**
     * Outgoing event Bundles carry a type string from VLCCastVideoEvents and, for most types, a
     * nested argument Bundle.
     */
    public static final String MESSAGE_EVENT_TYPE = "eventType";
    public static final String MESSAGE_EVENT_ARGS = "eventArgs";

    private static final String TAG = StremioServerService.class.getSimpleName();

    /**
     * startForeground and stopForeground(true) both act on the notification with this id.
     */
    private static final int NOTIFICATION_ID = 11470;

    /**
     * Applied to the requested subtitle size before it goes into the media URI: size 100 gives
     * Math.floor(125.0), sent as the string "125.0" because floor returns a double.
     */
    private static final double SUBTITLES_SIZE_COEF = 1.25;

    /**
     * Values of hwDecoderMode; loadMedia maps each to decoder settings, and any other value falls
     * into the same branch as HW_ACCELERATION_DECODING, which is also the default MessageHandler
     * uses when the argument is missing.
     */
    private static final int HW_ACCELERATION_AUTOMATIC = -1;
    private static final int HW_ACCELERATION_DISABLED = 0;
    private static final int HW_ACCELERATION_DECODING = 1;
    private static final int HW_ACCELERATION_FULL = 2;

    /**
     * Texts of the critical error events: the first when no discovered renderer matches the
     * requested name, the second when the player reports EncounteredError.
     */
    public static final String CAST_DEVICE_ERROR_MESSAGE = "Casting device disconnected";
    public static final String MEDIA_ERROR_MESSAGE = "VLC encountered an error with this media.";

    /**
     * Created in onCreate, acquired in start and released in stop; the isHeld checks around
     * acquire and release keep repeated start or stop calls from stacking holds.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Handler() binds to the looper of the thread that constructs the service, the main thread, so
     * client messages are handled there one at a time.
     */
    private final Messenger mMessenger = new Messenger(new MessageHandler(this));
    /**
     * Reply messengers of registered clients; being a set, a messenger registered twice is stored
     * once and gets each event once.
     */
    private final Set<Messenger> mClientMessengers = new HashSet<>();

    /**
     * Filled and emptied by mDiscovererEventListener from every discoverer started in onCreate;
     * setRenderer searches it by display name.
     */
    private final Set<RendererItem> mRenderers = new HashSet<>();

    /**
     * Null means no renderer is chosen; MessageHandler then ignores load, play, pause and seek
     * actions.
     */
    private RendererItem mSelectedRenderer;

    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;

    /**
     * Whether the first Playing event since the last unloadMedia has been handled.
     */
    private boolean mPlaybackStarted;

    /**
     * Arguments of the loaded media, boxed under the argument keys, or null when nothing is
     * loaded; loadMedia compares against it, seek reloads from it, and the selected-track events
     * overwrite the track ids in it.
     */
    private Map<String, Object> mLoadArgs;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // One binder serves all clients; a client gets events only after sending
        // MESSAGE_REGISTER_CLIENT with its own messenger in replyTo.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        Log.d("STREMIO_PLAYBACK", "StremioServerService:onCreate");
        super.onCreate();

        // The lock is only created here; it is first acquired in start, which runs on
        // onStartCommand.
        mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        mLibVLC = new LibVLC(this, MainApplication.VLC_OPTIONS);

        mMediaPlayer = new MediaPlayer(mLibVLC);
        mMediaPlayer.setEventListener(mMediaPlayerEventListener);

        Dialog.setCallbacks(mLibVLC, mDialogCallbacksListener);

        // One discoverer is started for each description LibVLC lists; all share one listener, so
        // mRenderers collects the items found by any of them.
        for (RendererDiscoverer.Description description : RendererDiscoverer.list(mLibVLC)) {
            RendererDiscoverer discoverer = new RendererDiscoverer(mLibVLC, description.name);
            discoverer.setEventListener(mDiscovererEventListener);

            startDiscoverer(discoverer);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // start runs on every start command, and its wake lock guard keeps repeated starts from
        // holding the lock twice; START_STICKY asks the system to recreate the service after it is
        // killed.
        Log.d("STREMIO_PLAYBACK", "StremioServerService:onStartCommand");
        start();

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        Log.d("STREMIO_PLAYBACK", "StremioServerService:onTaskRemoved");
        super.onTaskRemoved(intent);

        // Removing the app's task ends the service through stop, which exits the whole process.
        stop();
    }

    @Override
    public void onDestroy() {
        Log.d("STREMIO_PLAYBACK", "StremioServerService:onDestroy");
        super.onDestroy();

        // stop is reached from both here and onTaskRemoved; its System.exit(0) ends the process,
        // so nothing after it in either path runs.
        stop();
    }

    public void registerClient(Messenger messenger) {
        mClientMessengers.add(messenger);
    }

    public void unregisterClient(Messenger messenger) {
        mClientMessengers.remove(messenger);
    }

    @Nullable
    public RendererItem getRenderer() {
        return mSelectedRenderer;
    }

    /**
     * Picks the first discovered renderer whose display name equals the given name, in the set's
     * iteration order; an empty or unknown name leaves the selection null.
     */
    public void setRenderer(String rendererName) {
        mSelectedRenderer = null;
        for (RendererItem renderer : mRenderers) {
            if (renderer.displayName.equals(rendererName)) {
                mSelectedRenderer = renderer;
                break;
            }
        }

        Log.d("STREMIO_PLAYBACK", MessageFormat.format("StremioServerService:setRenderer: {0}", mSelectedRenderer));

        // With no match the client gets a critical error and the loaded media is dropped, so
        // nothing keeps playing without a renderer.
        if (mSelectedRenderer == null) {
            emitOnError(CAST_DEVICE_ERROR_MESSAGE, true);
            unloadMedia();
        }

        if (!mMediaPlayer.isReleased()) {
            // Runs even when the selection is null, which takes the renderer off the player.
            mMediaPlayer.setRenderer(mSelectedRenderer);
        }
    }

    public void loadMedia(
            String url,
            long startTime,
            boolean autoplay,
            int hwDecoderMode,
            String title,
            String imageUrl,
            int embeddedAudioTrackId,
            int embeddedSubtitlesTrackId,
            String subtitlesUrl,
            long subtitlesDelay,
            int subtitlesSize,
            String subtitlesBackgroundColor
    ) {
        // An empty URL or a released player is handled as an unload, so the service ends up with
        // no media instead of the previous one.
        if (url.isEmpty() || mMediaPlayer.isReleased()) {
            unloadMedia();
            return;
        }

        // Returns early when all twelve arguments equal the stored ones, so a repeated identical
        // load action does not restart playback; the string equals calls need non-null strings,
        // which MessageHandler supplies through its "" defaults.
        if (mLoadArgs != null
                && url.equals(mLoadArgs.get(MESSAGE_ACTION_SOURCE_URL_ARG))
                && startTime == (long) mLoadArgs.get(MESSAGE_ACTION_START_TIME_ARG)
                && autoplay == (boolean) mLoadArgs.get(MESSAGE_ACTION_AUTOPLAY_ARG)
                && hwDecoderMode == (int) mLoadArgs.get(MESSAGE_ACTION_HW_DECODER_MODE_ARG)
                && title.equals(mLoadArgs.get(MESSAGE_ACTION_TITLE_ARG))
                && imageUrl.equals(mLoadArgs.get(MESSAGE_ACTION_IMAGE_URL_ARG))
                && embeddedAudioTrackId == (int) mLoadArgs.get(MESSAGE_ACTION_EMBEDDED_AUDIO_TRACK_ID_ARG)
                && embeddedSubtitlesTrackId == (int) mLoadArgs.get(MESSAGE_ACTION_EMBEDDED_SUBTITLE_TRACK_ID_ARG)
                && subtitlesUrl.equals(mLoadArgs.get(MESSAGE_ACTION_SUBTITLES_URL_ARG))
                && subtitlesDelay == (long) mLoadArgs.get(MESSAGE_ACTION_SUBTITLES_DELAY_ARG)
                && subtitlesSize == (int) mLoadArgs.get(MESSAGE_ACTION_SUBTITLES_SIZE_ARG)
                && subtitlesBackgroundColor.equals(mLoadArgs.get(MESSAGE_ACTION_SUBTITLES_BACKGROUND_COLOR_ARG))
        ) {
            return;
        } else {
            // unloadMedia sets mLoadArgs to null and clears mPlaybackStarted, so the new map has
            // to be built after it.
            unloadMedia();

            mLoadArgs = new HashMap<>();
            mLoadArgs.put(MESSAGE_ACTION_SOURCE_URL_ARG, url);
            mLoadArgs.put(MESSAGE_ACTION_START_TIME_ARG, startTime);
            mLoadArgs.put(MESSAGE_ACTION_AUTOPLAY_ARG, autoplay);
            mLoadArgs.put(MESSAGE_ACTION_HW_DECODER_MODE_ARG, hwDecoderMode);
            mLoadArgs.put(MESSAGE_ACTION_TITLE_ARG, title);
            mLoadArgs.put(MESSAGE_ACTION_IMAGE_URL_ARG, imageUrl);
            mLoadArgs.put(MESSAGE_ACTION_EMBEDDED_AUDIO_TRACK_ID_ARG, embeddedAudioTrackId);
            mLoadArgs.put(MESSAGE_ACTION_EMBEDDED_SUBTITLE_TRACK_ID_ARG, embeddedSubtitlesTrackId);
            mLoadArgs.put(MESSAGE_ACTION_SUBTITLES_URL_ARG, subtitlesUrl);
            mLoadArgs.put(MESSAGE_ACTION_SUBTITLES_DELAY_ARG, subtitlesDelay);
            mLoadArgs.put(MESSAGE_ACTION_SUBTITLES_SIZE_ARG, subtitlesSize);
            mLoadArgs.put(MESSAGE_ACTION_SUBTITLES_BACKGROUND_COLOR_ARG, subtitlesBackgroundColor);
        }

        // Title, image, subtitle URL and subtitle settings ride along as query parameters on the
        // source URL; a subtitle URL is replaced by a proxy captions URL built from the device IP
        // address. The delay sent is -startTime - subtitlesDelay, so startTime 60000 with delay
        // 500 gives "-60500".
        Uri mediaUri = Uri.parse(url).buildUpon()
                .appendQueryParameter(MESSAGE_ACTION_TITLE_ARG, title)
                .appendQueryParameter(MESSAGE_ACTION_IMAGE_URL_ARG, imageUrl)
                .appendQueryParameter(
                        MESSAGE_ACTION_SUBTITLES_URL_ARG,
                        !subtitlesUrl.isEmpty() ? StremioUtils.getProxyCaptionsUrl(StremioUtils.getIpAddress(), subtitlesUrl, 0) : ""
                )
                .appendQueryParameter(MESSAGE_ACTION_SUBTITLES_DELAY_ARG, String.valueOf(-startTime - subtitlesDelay))
                .appendQueryParameter(
                        MESSAGE_ACTION_SUBTITLES_SIZE_ARG,
                        String.valueOf(Math.floor(subtitlesSize * SUBTITLES_SIZE_COEF))
                )
                .appendQueryParameter(MESSAGE_ACTION_SUBTITLES_BACKGROUND_COLOR_ARG, subtitlesBackgroundColor)
                .build();
        Media media = new Media(mLibVLC, mediaUri);
        // AUTOMATIC leaves the media's decoder settings untouched; DECODING and any unknown mode
        // enable the hardware decoder but add the options that turn off direct rendering for
        // mediacodec and omxil.
        switch (hwDecoderMode) {
            case HW_ACCELERATION_AUTOMATIC:
                break;

            case HW_ACCELERATION_DISABLED:
                media.setHWDecoderEnabled(false, false);
                break;

            case HW_ACCELERATION_FULL:
                media.setHWDecoderEnabled(true, true);
                break;

            case HW_ACCELERATION_DECODING:
            default:
                media.setHWDecoderEnabled(true, true);
                media.addOption(":no-mediacodec-dr");
                media.addOption(":no-omxil-dr");
                break;
        }

        // The start time is given to LibVLC in whole seconds by integer division: 90500 ms becomes
        // start-time=90. Zero or negative values add no option.
        if (startTime > 0) {
            media.addOption(MessageFormat.format(":start-time={0}", String.valueOf(startTime / 1000)));
        }
        // The track ids are always passed, including the -1 default MessageHandler uses when none
        // is given.
        media.addOption(MessageFormat.format(":audio-track-id={0}", embeddedAudioTrackId));
        media.addOption(MessageFormat.format(":sub-track-id={0}", embeddedSubtitlesTrackId));
        // Fixed stream-output options for casting: audio passthrough off and conversion quality 0.
        media.addOption(":sout-chromecast-audio-passthrough=false");
        media.addOption(":sout-chromecast-conversion-quality=0");

        Log.d("STREMIO_PLAYBACK", MessageFormat.format("loadMedia: {0} | {1}", mediaUri, mLoadArgs));

        // The renderer is set on every load so the new media plays on the renderer selected at
        // this moment.
        mMediaPlayer.setRenderer(mSelectedRenderer);
        mMediaPlayer.setMedia(media);

        // Without autoplay the media stays loaded but idle until a play action arrives.
        if (autoplay) {
            mMediaPlayer.play();
        }
    }

    /**
     * Clears the loaded state first, then stops the player and removes its media, so the getMedia
     * checks in play, pause and seek see nothing loaded.
     */
    public void unloadMedia() {
        mPlaybackStarted = false;
        mLoadArgs = null;

        if (!mMediaPlayer.isReleased()) {
            mMediaPlayer.stop();
            mMediaPlayer.setMedia(null);
        }
    }

    public void play() {
        // Does nothing when the player is released or has no media.
        if (!mMediaPlayer.isReleased() && mMediaPlayer.getMedia() != null) {
            mMediaPlayer.play();
        }
    }

    public void pause() {
        if (!mMediaPlayer.isReleased() && mMediaPlayer.getMedia() != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Seeks by reloading the stored media with the seek time as its start time: the start time
     * differs, so loadMedia's equality check fails and it unloads and loads again. seek(120000)
     * reloads with start-time=120, keeping the stored autoplay flag and the track ids last written
     * by the track events. The seek events go out before the reload begins.
     */
    public void seek(long time) {
        if (!mMediaPlayer.isReleased() && mMediaPlayer.getMedia() != null && mLoadArgs != null) {
            emitOnSeekRequested(time);
            emitOnSeekPerformed();

            loadMedia(
                    (String) mLoadArgs.get(MESSAGE_ACTION_SOURCE_URL_ARG),
                    time,
                    (boolean) mLoadArgs.get(MESSAGE_ACTION_AUTOPLAY_ARG),
                    (int) mLoadArgs.get(MESSAGE_ACTION_HW_DECODER_MODE_ARG),
                    (String) mLoadArgs.get(MESSAGE_ACTION_TITLE_ARG),
                    (String) mLoadArgs.get(MESSAGE_ACTION_IMAGE_URL_ARG),
                    (int) mLoadArgs.get(MESSAGE_ACTION_EMBEDDED_AUDIO_TRACK_ID_ARG),
                    (int) mLoadArgs.get(MESSAGE_ACTION_EMBEDDED_SUBTITLE_TRACK_ID_ARG),
                    (String) mLoadArgs.get(MESSAGE_ACTION_SUBTITLES_URL_ARG),
                    (long) mLoadArgs.get(MESSAGE_ACTION_SUBTITLES_DELAY_ARG),
                    (int) mLoadArgs.get(MESSAGE_ACTION_SUBTITLES_SIZE_ARG),
                    (String) mLoadArgs.get(MESSAGE_ACTION_SUBTITLES_BACKGROUND_COLOR_ARG)
            );
        }
    }

    public void emitOnPaused() {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_PAUSED_EVENT);

        emitEvent(bundle);
    }

    /**
     * The duration comes from mMediaPlayer.getLength() in the Playing handler, in milliseconds.
     */
    public void emitOnPlaying(long duration) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_PLAYING_EVENT);
        Bundle eventArgs = new Bundle();
        eventArgs.putLong("duration", duration);
        bundle.putBundle(MESSAGE_EVENT_ARGS, eventArgs);

        emitEvent(bundle);
    }

    public void emitOnTimeChanged(long time) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_TIME_CHANGED_EVENT);
        Bundle eventArgs = new Bundle();
        eventArgs.putLong("time", time);
        bundle.putBundle(MESSAGE_EVENT_ARGS, eventArgs);

        emitEvent(bundle);
    }

    public void emitOnBuffering(long buffered) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_BUFFERING_EVENT);
        Bundle eventArgs = new Bundle();
        eventArgs.putLong("buffering", buffered);
        bundle.putBundle(MESSAGE_EVENT_ARGS, eventArgs);

        emitEvent(bundle);
    }

    public void emitOnSeekRequested(long time) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_SEEK_REQUESTED_EVENT);
        Bundle eventArgs = new Bundle();
        eventArgs.putLong("time", time);
        bundle.putBundle(MESSAGE_EVENT_ARGS, eventArgs);

        emitEvent(bundle);
    }

    public void emitOnSeekPerformed() {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_SEEK_PERFORMED_EVENT);

        emitEvent(bundle);
    }

    public void emitOnSelectedSubtitleTrackIdChanged(int id) {
        // Storing the id in mLoadArgs makes a later seek reload keep the subtitle track currently
        // in use; with nothing loaded only the event is sent.
        if (mLoadArgs != null) {
            mLoadArgs.put(MESSAGE_ACTION_EMBEDDED_SUBTITLE_TRACK_ID_ARG, id);
        }

        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT);
        Bundle eventArgs = new Bundle();
        eventArgs.putInt("id", id);
        bundle.putBundle(MESSAGE_EVENT_ARGS, eventArgs);

        emitEvent(bundle);
    }

    public void emitOnSelectedAudioTrackIdChanged(int id) {
        // Same as for subtitles: a seek reload keeps the audio track currently in use.
        if (mLoadArgs != null) {
            mLoadArgs.put(MESSAGE_ACTION_EMBEDDED_AUDIO_TRACK_ID_ARG, id);
        }

        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT);
        Bundle eventArgs = new Bundle();
        eventArgs.putInt("id", id);
        bundle.putBundle(MESSAGE_EVENT_ARGS, eventArgs);

        emitEvent(bundle);
    }

    /**
     * Sends the tracks as two parallel arrays in which the same index is the same track; a null
     * array from the player gives two empty arrays.
     */
    public void emitOnSubtitleTracksChanged(MediaPlayer.TrackDescription[] subtitleTracks) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_SUBTITLE_TRACKS_CHANGED_EVENT);
        Bundle subtitleTracksBundle = new Bundle();
        int[] idArray = new int[subtitleTracks != null ? subtitleTracks.length : 0];
        String[] nameArray = new String[subtitleTracks != null ? subtitleTracks.length : 0];
        for (int index = 0; subtitleTracks != null && index < subtitleTracks.length; index++) {
            MediaPlayer.TrackDescription subtitleTrack = subtitleTracks[index];
            idArray[index] = subtitleTrack.id;
            nameArray[index] = subtitleTrack.name;
        }
        subtitleTracksBundle.putIntArray("id", idArray);
        subtitleTracksBundle.putStringArray("name", nameArray);
        Bundle eventArgs = new Bundle();
        eventArgs.putBundle("subtitleTracks", subtitleTracksBundle);
        bundle.putBundle(MESSAGE_EVENT_ARGS, eventArgs);

        emitEvent(bundle);
    }

    /**
     * Same layout as the subtitle tracks event: parallel id and name arrays, empty when the player
     * returns null.
     */
    public void emitOnAudioTracksChanged(MediaPlayer.TrackDescription[] audioTracks) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_AUDIO_TRACKS_CHANGED_EVENT);
        Bundle audioTracksBundle = new Bundle();
        int[] idArray = new int[audioTracks != null ? audioTracks.length : 0];
        String[] nameArray = new String[audioTracks != null ? audioTracks.length : 0];
        for (int index = 0; audioTracks != null && index < audioTracks.length; index++) {
            MediaPlayer.TrackDescription audioTrack = audioTracks[index];
            idArray[index] = audioTrack.id;
            nameArray[index] = audioTrack.name;
        }
        audioTracksBundle.putIntArray("id", idArray);
        audioTracksBundle.putStringArray("name", nameArray);
        Bundle eventArgs = new Bundle();
        eventArgs.putBundle("audioTracks", audioTracksBundle);
        bundle.putBundle(MESSAGE_EVENT_ARGS, eventArgs);

        emitEvent(bundle);
    }

    public void emitOnEndReached() {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_END_REACHED_EVENT);

        emitEvent(bundle);
    }

    /**
     * Both internal callers pass isCritical as true and then unload media.
     */
    public void emitOnError(String message, boolean isCritical) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_EVENT_TYPE, VLCCastVideoEvents.ON_ERROR_EVENT);
        Bundle eventArgs = new Bundle();
        eventArgs.putString("message", message);
        eventArgs.putBoolean("isCritical", isCritical);
        bundle.putBundle(MESSAGE_EVENT_ARGS, eventArgs);

        emitEvent(bundle);
    }

    /**
     * Every registered client gets its own Message carrying the same Bundle, a Parcelable that
     * Messenger can deliver to another process; a RemoteException from one client is printed and
     * the loop goes on to the rest.
     */
    private void emitEvent(Bundle bundle) {
        for (Messenger messenger : mClientMessengers) {
            Message message = Message.obtain();
            message.what = MESSAGE_EVENT;
            message.obj = bundle;

            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The notification goes up first so the service runs in the foreground, then the CPU stays
     * awake, and finally this service is handed to StremioServer.start.
     */
    private void start() {
        startForeground(NOTIFICATION_ID, createNotification());

        acquireWakeLock();

        StremioServer.start(this);
    }

    /**
     * After removing the notification and releasing the wake lock, System.exit(0) ends the whole
     * process, so the player and discoverers stop with it.
     */
    private void stop() {
        stopForeground(true);

        releaseWakeLock();

        System.exit(0);
    }

    private void acquireWakeLock() {
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    private Notification createNotification() {
        // The title and text are fixed; the big text style shows the same sentence when the
        // notification is expanded.
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stremio_tray)
                .setContentTitle("Stremio")
                .setContentText("Server is running in the background")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Server is running in the background"))
                .build();
    }

    private void startDiscoverer(RendererDiscoverer discoverer) {
        Timer timer = new Timer();
        // Each discoverer gets its own Timer thread and counter, so the retry loops of different
        // discoverers do not affect each other.
        AtomicInteger retriesCounter = new AtomicInteger(5);
        // Retry starting the discoverer once per second until it starts, is released or retries run out
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The counter starts at 5, so the runs see 4, 3, 2, 1 and 0; at most five start
                // attempts are made, one per second from time zero, and the timer is cancelled on
                // the run that sees 0 whatever the outcome.
                int retries = retriesCounter.decrementAndGet();

                // Short-circuiting means start() is not called on a released discoverer; either a
                // release or a successful start falls through to cancel.
                if (!discoverer.isReleased() && !discoverer.start() && retries != 0) {
                    return;
                }

                timer.cancel();
            }
        }, 0, 1000);
    }

    /**
     * Error, login and progress dialogs are ignored; only question dialogs get an answer.
     */
    private final Dialog.Callbacks mDialogCallbacksListener = new Dialog.Callbacks() {
        @Override
        public void onDisplay(Dialog.ErrorMessage error) {

        }

        @Override
        public void onDisplay(Dialog.LoginDialog dialog) {

        }

        @Override
        public void onDisplay(Dialog.QuestionDialog dialog) {
            // Each question dialog is answered at once with action 2, so no dialog waits for a
            // user.
            dialog.postAction(2);
        }

        @Override
        public void onDisplay(Dialog.ProgressDialog dialog) {

        }

        @Override
        public void onCanceled(Dialog dialog) {

        }

        @Override
        public void onProgressUpdate(Dialog.ProgressDialog dialog) {

        }
    };

    /**
     * Removing an item from mRenderers leaves mSelectedRenderer unchanged; only setRenderer
     * changes the selection.
     */
    private final RendererDiscoverer.EventListener mDiscovererEventListener = new RendererDiscoverer.EventListener() {
        @Override
        public void onEvent(RendererDiscoverer.Event event) {
            RendererItem rendererItem = event.getItem();

            switch (event.type) {
                case RendererDiscoverer.Event.ItemAdded:
                    mRenderers.add(rendererItem);
                    break;

                case RendererDiscoverer.Event.ItemDeleted:
                    mRenderers.remove(rendererItem);

                    break;
            }
        }
    };

    private final MediaPlayer.EventListener mMediaPlayerEventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.Buffering:
                    Log.d("STREMIO_PLAYBACK", MessageFormat.format("MediaPlayer.Event.Buffering: {0}", event));

                    // The buffering value is a float, and the cast truncates it: 57.8 becomes 57.
                    emitOnBuffering((long) event.getBuffering());
                    break;

                case MediaPlayer.Event.Playing:
                    Log.d("STREMIO_PLAYBACK", MessageFormat.format("MediaPlayer.Event.Playing: {0}", event));

                    // unloadMedia clears mPlaybackStarted, so the requested subtitle track is
                    // applied once per load, on the first Playing event. Playing events after a
                    // pause keep the current track. -1 is used when nothing is loaded.
                    if (!mPlaybackStarted) {
                        mPlaybackStarted = true;
                        mMediaPlayer.setSpuTrack(
                                mLoadArgs != null ? (int) mLoadArgs.get(MESSAGE_ACTION_EMBEDDED_SUBTITLE_TRACK_ID_ARG) : -1
                        );
                    }

                    // Each Playing event, including one after a pause, resends the duration and
                    // the full audio and subtitle track state, and the selected-track events also
                    // write the current ids back into mLoadArgs.
                    emitOnPlaying(mMediaPlayer.getLength());
                    emitOnAudioTracksChanged(mMediaPlayer.getAudioTracks());
                    emitOnSelectedAudioTrackIdChanged(mMediaPlayer.getAudioTrack());
                    emitOnSubtitleTracksChanged(mMediaPlayer.getSpuTracks());
                    emitOnSelectedSubtitleTrackIdChanged(mMediaPlayer.getSpuTrack());
                    break;

                case MediaPlayer.Event.Paused:
                    Log.d("STREMIO_PLAYBACK", MessageFormat.format("MediaPlayer.Event.Paused: {0}", event));

                    emitOnPaused();
                    break;

                case MediaPlayer.Event.TimeChanged:
                    // Reads the time from the player rather than from the event.
                    emitOnTimeChanged(mMediaPlayer.getTime());
                    break;

                case MediaPlayer.Event.EndReached:
                    // The end event is sent before unloading, and afterwards mLoadArgs is null, so
                    // seek does nothing until the next load.
                    emitOnEndReached();
                    unloadMedia();

                    break;

                case MediaPlayer.Event.EncounteredError:
                    Log.d("STREMIO_PLAYBACK", MessageFormat.format("MediaPlayer.Event.EncounteredError: {0}", event));

                    // A player error is always reported as critical, and the media is dropped so a
                    // later identical load starts afresh instead of being skipped.
                    emitOnError(MEDIA_ERROR_MESSAGE, true);
                    unloadMedia();

                    break;
            }
        }
    };

    /**
     * Holds the service through a WeakReference so the handler does not keep it alive; messages
     * that arrive after the service is collected are dropped.
     */
    private static final class MessageHandler extends Handler {

        private final WeakReference<StremioServerService> mService;

        MessageHandler(StremioServerService service) {
            super();

            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            StremioServerService service = mService.get();

            if (service == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_REGISTER_CLIENT:
                    // replyTo is the messenger that events go back to; a register message without
                    // one adds null to the client set.
                    service.registerClient(msg.replyTo);
                    break;

                case MESSAGE_UNREGISTER_CLIENT:
                    service.unregisterClient(msg.replyTo);
                    break;

                case MESSAGE_ACTION:
                    if (msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        String action = bundle.getString(MESSAGE_ACTION_TYPE);
                        Bundle actionArgs = bundle.getBundle(MESSAGE_ACTION_ARGS);

                        // setRenderer and unloadMedia are taken without a selected renderer, while
                        // load, play, pause and seek run only once one is selected. Each check is
                        // a separate if, but an action string matches at most one name.
                        if (action == null) {
                            break;
                        } else if (action.equals(MESSAGE_ACTION_SET_RENDERER) && actionArgs != null) {
                            // Runs before the renderer check below, so a set-renderer action with
                            // an unknown name clears the selection and later actions are ignored
                            // until a valid name arrives.
                            service.setRenderer(actionArgs.getString(MESSAGE_ACTION_RENDERER_ARG, ""));
                        }

                        if (action.equals(MESSAGE_ACTION_UNLOAD_MEDIA)) {
                            service.unloadMedia();
                        }

                        if (service.getRenderer() != null) {
                            if (action.equals(MESSAGE_ACTION_LOAD_MEDIA) && actionArgs != null) {
                                // Missing arguments fall back to defaults: no URL gives "", which
                                // makes loadMedia unload; the hardware mode falls back to decoding
                                // only, and both track ids to -1.
                                service.loadMedia(
                                        actionArgs.getString(MESSAGE_ACTION_SOURCE_URL_ARG, ""),
                                        actionArgs.getLong(MESSAGE_ACTION_START_TIME_ARG, 0),
                                        actionArgs.getBoolean(MESSAGE_ACTION_AUTOPLAY_ARG, false),
                                        actionArgs.getInt(
                                                MESSAGE_ACTION_HW_DECODER_MODE_ARG,
                                                HW_ACCELERATION_DECODING
                                        ),
                                        actionArgs.getString(MESSAGE_ACTION_TITLE_ARG, ""),
                                        actionArgs.getString(MESSAGE_ACTION_IMAGE_URL_ARG, ""),
                                        actionArgs.getInt(MESSAGE_ACTION_EMBEDDED_AUDIO_TRACK_ID_ARG, -1),
                                        actionArgs.getInt(MESSAGE_ACTION_EMBEDDED_SUBTITLE_TRACK_ID_ARG, -1),
                                        actionArgs.getString(MESSAGE_ACTION_SUBTITLES_URL_ARG, ""),
                                        actionArgs.getLong(MESSAGE_ACTION_SUBTITLES_DELAY_ARG, 0),
                                        actionArgs.getInt(MESSAGE_ACTION_SUBTITLES_SIZE_ARG, 0),
                                        actionArgs.getString(MESSAGE_ACTION_SUBTITLES_BACKGROUND_COLOR_ARG, "")
                                );
                            }

                            if (action.equals(MESSAGE_ACTION_PLAY)) {
                                service.play();
                            }

                            if (action.equals(MESSAGE_ACTION_PAUSE)) {
                                service.pause();
                            }

                            if (action.equals(MESSAGE_ACTION_SEEK) && actionArgs != null) {
                                // A seek without a time seeks to 0, which reloads the media from
                                // the start.
                                service.seek(actionArgs.getLong(MESSAGE_ACTION_SEEK_TIME_ARG, 0));
                            }
                        }
                    }

                    break;
            }
        }
    }
}
