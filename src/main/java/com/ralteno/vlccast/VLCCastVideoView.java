/*
 * Puts a React Native view in front of a bound StremioServerService that plays media on a selected
 * cast renderer. Player commands are packed into Bundles and sent to the service through a
 * Messenger. Events come back to a handler and are forwarded to a VLCCastVideoEventEmitter.
 * Binding starts when the view is attached to a window. Until the service connects, outgoing
 * messages wait in a FIFO queue. On connection the view registers itself, unloads any media, sends
 * the current renderer and then replays the queue. Detaching unloads the media, unregisters the
 * view and unbinds it. Renderer changes made through the shared ObservableField are forwarded
 * while the view is attached.
 */
package com.ralteno.vlccast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.util.Pair;
import android.widget.FrameLayout;

import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.facebook.react.uimanager.ThemedReactContext;
import com.ralteno.server.StremioServerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.videolan.libvlc.RendererItem;

class VLCCastVideoView extends FrameLayout {
    /**
     * Shared with other views through the view manager. Any change to it triggers setRenderer
     * through mSelectedRendererListener.
     */
    private final ObservableField<RendererItem> mSelectedRenderer;
    private final VLCCastVideoEventEmitter mEventEmitter;
    /**
     * Pending (message type, bundle) pairs in arrival order. It is filled while mServiceMessenger
     * is null and drained by flushActionsQueue.
     */
    private final Queue<Pair<Integer, Bundle>> mActionsQueue = new LinkedList<>();
    /**
     * Local endpoint passed as replyTo on every outgoing message, so service events reach
     * MessageHandler.
     */
    private final Messenger mMessenger;
    /**
     * Non-null only between onServiceConnected and a disconnect or detach. dispatch uses it to
     * choose between sending and queueing.
     */
    private Messenger mServiceMessenger;
    private final Observable.OnPropertyChangedCallback mSelectedRendererListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int propertyId) {
            setRenderer();
        }
    };
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This must be set first, so the four calls below send at once instead of queueing.
            // Queued user actions such as loadMedia therefore reach the service after
            // registration, unload and renderer selection.
            mServiceMessenger = new Messenger(service);

            registerClient();
            unloadMedia();
            setRenderer();
            flushActionsQueue();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("STREMIO_PLAYBACK", "VLCCastVideoView:onServiceDisconnected: {0}");

            // Later actions fall back to the queue again. mIsBound stays true, so detach still
            // unbinds.
            mServiceMessenger = null;
            mEventEmitter.emitOnError("Casting device disconnected", true);
        }
    };

    private boolean mIsBound = false;

    /**
     * Being static, the handler holds no implicit reference to the view. The emitter is held
     * weakly, and messages arriving after it is collected are dropped.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference<VLCCastVideoEventEmitter> mEventEmitter;

        public MessageHandler(VLCCastVideoEventEmitter eventEmitter) {
            mEventEmitter = new WeakReference<>(eventEmitter);
        }

        @Override
        public void handleMessage(Message msg) {
            VLCCastVideoEventEmitter eventEmitter = mEventEmitter.get();

            if (eventEmitter == null)
                return;

            // Only the service's event message is handled. Any other what is ignored.
            switch (msg.what) {
                case StremioServerService.MESSAGE_EVENT:
                    if (msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;

                        String eventType = bundle.getString("eventType");
                        Bundle eventArgs = bundle.getBundle("eventArgs");

                        if (eventType == null)
                            return;

                        // Each branch checks a different event name, so at most one of them runs.
                        // Branches that read arguments drop the event when eventArgs is missing.
                        // Missing numeric keys read as 0 through the Bundle defaults.
                        if (eventType.equals(VLCCastVideoEvents.ON_BUFFERING_EVENT) && eventArgs != null) {
                            eventEmitter.emitOnBuffering(eventArgs.getLong("buffering"));
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_PLAYING_EVENT) && eventArgs != null) {
                            eventEmitter.emitOnPlaying(eventArgs.getLong("duration"));
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_PAUSED_EVENT)) {
                            eventEmitter.emitOnPaused();
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_END_REACHED_EVENT)) {
                            eventEmitter.emitOnEndReached();
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_ERROR_EVENT) && eventArgs != null) {
                            eventEmitter.emitOnError(eventArgs.getString("message"), eventArgs.getBoolean("isCritical"));
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_TIME_CHANGED_EVENT) && eventArgs != null) {
                            eventEmitter.emitOnTimeChanged(eventArgs.getLong("time"));
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_SEEK_REQUESTED_EVENT) && eventArgs != null) {
                            eventEmitter.emitOnSeekRequested(eventArgs.getLong("time"));
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_SEEK_PERFORMED_EVENT)) {
                            eventEmitter.emitOnSeekPerformed();
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_SUBTITLE_TRACKS_CHANGED_EVENT) && eventArgs != null) {
                            Bundle subtitleTracksBundle = eventArgs.getBundle("subtitleTracks");
                            if (subtitleTracksBundle != null) {
                                int[] ids = subtitleTracksBundle.getIntArray("id");
                                String[] names = subtitleTracksBundle.getStringArray("name");

                                // Ids and names are paired by index: ids [2, 5] with names ["en",
                                // "fr"] give (2, "en") and (5, "fr"). Missing arrays or unequal
                                // lengths still emit an empty list.
                                ArrayList<Pair<Integer, String>> tracks = new ArrayList<>();

                                if (ids != null && names != null && ids.length == names.length) {
                                    for (int i = 0; i < ids.length; i++)
                                        tracks.add(new Pair<>(ids[i], names[i]));
                                }

                                eventEmitter.emitOnSubtitleTracksChanged(tracks);
                            }
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_AUDIO_TRACKS_CHANGED_EVENT) && eventArgs != null) {
                            Bundle audioTracksBundle = eventArgs.getBundle("audioTracks");
                            if (audioTracksBundle != null) {
                                int[] ids = audioTracksBundle.getIntArray("id");
                                String[] names = audioTracksBundle.getStringArray("name");

                                ArrayList<Pair<Integer, String>> tracks = new ArrayList<>();

                                if (ids != null && names != null && ids.length == names.length) {
                                    for (int i = 0; i < ids.length; i++)
                                        tracks.add(new Pair<>(ids[i], names[i]));
                                }

                                eventEmitter.emitOnAudioTracksChanged(tracks);
                            }
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_SELECTED_SUBTITLE_TRACK_ID_CHANGED_EVENT) && eventArgs != null) {
                            eventEmitter.emitOnSelectedSubtitleTrackIdChanged(eventArgs.getInt("id"));
                        }

                        if (eventType.equals(VLCCastVideoEvents.ON_SELECTED_AUDIO_TRACK_ID_CHANGED_EVENT) && eventArgs != null) {
                            eventEmitter.emitOnSelectedAudioTrackIdChanged(eventArgs.getInt("id"));
                        }
                    }
                    break;
            }
        }
    }

    public VLCCastVideoView(ThemedReactContext context, ObservableField<RendererItem> selectedRenderer) {
        super(context);

        mSelectedRenderer = selectedRenderer;

        mEventEmitter = new VLCCastVideoEventEmitter(this, context);
        // The handler is created here, so incoming events run on the looper of the thread that
        // builds the view.
        mMessenger = new Messenger(new MessageHandler(mEventEmitter));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The current renderer is not sent here. onServiceConnected sends it once the service is
        // reachable.
        mSelectedRenderer.addOnPropertyChangedCallback(mSelectedRendererListener);

        Context context = getContext();
        Intent intent = new Intent(context, StremioServerService.class);
        // Connection is asynchronous. Until onServiceConnected runs, all actions go into
        // mActionsQueue.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // The flag records that bindService was called, not that the connection exists. The unbind
        // on detach depends on it.
        mIsBound = true;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Actions still waiting for a connection are dropped, so a later reattach does not replay
        // stale commands.
        mActionsQueue.clear();

        mSelectedRenderer.removeOnPropertyChangedCallback(mSelectedRendererListener);

        // Detach our existing connection.
        if (mIsBound) {
            // The final unload and unregister are sent only on a live connection. Otherwise they
            // would just be queued into an emptied queue.
            if (mServiceMessenger != null) {
                unloadMedia();
                unregisterClient();
            }

            getContext().unbindService(mServiceConnection);

            mIsBound = false;
            mServiceMessenger = null;
        }
    }

    /**
     * Every argument is copied into actionArgs under its own parameter name. The service reads
     * them by these keys.
     */
    public void loadMedia(String sourceUrl, long startTime, boolean autoplay, int hwDecoderMode,
                          String title, String imageUrl, int embeddedAudioTrackId,
                          int embeddedSubtitlesTrackId, String subtitlesUrl,
                          long subtitlesDelay, int subtitlesSize, String subtitlesBackgroundColor) {

        Bundle action = new Bundle();
        action.putString("actionType", "loadMedia");

        Bundle actionArgs = new Bundle();
        actionArgs.putString("sourceUrl", sourceUrl);
        actionArgs.putLong("startTime", startTime);
        actionArgs.putBoolean("autoplay", autoplay);
        actionArgs.putInt("hwDecoderMode", hwDecoderMode);
        actionArgs.putString("title", title);
        actionArgs.putString("imageUrl", imageUrl);
        actionArgs.putInt("embeddedAudioTrackId", embeddedAudioTrackId);
        actionArgs.putInt("embeddedSubtitlesTrackId", embeddedSubtitlesTrackId);
        actionArgs.putString("subtitlesUrl", subtitlesUrl);
        actionArgs.putLong("subtitlesDelay", subtitlesDelay);
        actionArgs.putInt("subtitlesSize", subtitlesSize);
        actionArgs.putString("subtitlesBackgroundColor", subtitlesBackgroundColor);

        action.putBundle("actionArgs", actionArgs);

        // An action is a Bundle with actionType and optional actionArgs.
        dispatch(StremioServerService.MESSAGE_ACTION, action);
    }

    public void play() {
        Bundle action = new Bundle();
        action.putString("actionType", "play");

        dispatch(StremioServerService.MESSAGE_ACTION, action);
    }

    public void pause() {
        Bundle action = new Bundle();
        action.putString("actionType", "pause");

        dispatch(StremioServerService.MESSAGE_ACTION, action);
    }

    public void seek(long seekTime) {
        Bundle action = new Bundle();
        action.putString("actionType", "seek");

        Bundle actionArgs = new Bundle();
        actionArgs.putLong("seekTime", seekTime);

        action.putBundle("actionArgs", actionArgs);

        dispatch(StremioServerService.MESSAGE_ACTION, action);
    }

    private void setRenderer() {
        RendererItem selectedRenderer = mSelectedRenderer.get();

        Bundle action = new Bundle();
        action.putString("actionType", "setRenderer");

        Bundle actionArgs = new Bundle();

        // A null renderer name is sent when nothing is selected.
        actionArgs.putString("renderer", selectedRenderer != null ? selectedRenderer.displayName : null);

        action.putBundle("actionArgs", actionArgs);

        dispatch(StremioServerService.MESSAGE_ACTION, action);
    }

    private void unloadMedia() {
        Bundle action = new Bundle();
        action.putString("actionType", "unloadMedia");

        dispatch(StremioServerService.MESSAGE_ACTION, action);
    }

    private void registerClient() {
        dispatch(StremioServerService.MESSAGE_REGISTER_CLIENT, null);
    }

    private void unregisterClient() {
        dispatch(StremioServerService.MESSAGE_UNREGISTER_CLIENT, null);
    }

    /**
     * This runs only after mServiceMessenger is set, so each dispatch here sends directly and
     * nothing is queued again. Order is kept first-in first-out.
     */
    private void flushActionsQueue() {
        while (!mActionsQueue.isEmpty()) {
            Pair<Integer, Bundle> message = mActionsQueue.poll();

            dispatch(message.first, message.second);
        }
    }

    // Queues the message until the service is connected
    private void dispatch(int type, Bundle bundle) {
        if (mServiceMessenger == null) {
            mActionsQueue.add(new Pair<>(type, bundle));

            return;
        }

        try {
            // Every message carries mMessenger as replyTo, so the service can route events back to
            // this view.
            Message msg = Message.obtain();

            msg.what = type;
            msg.obj = bundle;
            msg.replyTo = mMessenger;

            mServiceMessenger.send(msg);
        } catch (Exception e) {
            // A failed send is only logged. The message is not re-queued, so that action is lost.
            e.printStackTrace();
        }
    }
}
