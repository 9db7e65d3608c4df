// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's MediaPlayer. Calls change
// its state at once; libvlc's events follow on the main looper. play: EncounteredError when the
// source can't be opened, else Buffering 100 and Playing (from a pause only Playing); then
// TimeChanged every 250 ms and EndReached at a known length; pause: Paused; setTime: TimeChanged;
// stop: Stopped. Options read: ":start-time=" (s), ":audio-track-id=", ":sub-track-id=".
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

import java.io.File;

public class MediaPlayer extends VLCObject<MediaPlayer.Event> {
    private static final String TAG = "VLC";
    private static final long TICK = 250;

    // Without media, or stopped: no input.
    private static final int IDLE = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int ENDED = 3;
    private static final int ERROR = 4;

    private Media mMedia;
    private RendererItem mRenderer;
    private int mState = IDLE;
    private long mLength = -1;
    // The time at mClock; while playing it grows with SystemClock.uptimeMillis().
    private long mTime = -1;
    private long mClock;
    private TrackDescription[] mAudioTracks;
    private TrackDescription[] mSpuTracks;
    private int mAudioTrack = -1;
    private int mSpuTrack = -1;

    private final Handler mTickHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public MediaPlayer(ILibVLC libVLC) {
    }

    public void attachViews(VLCVideoLayout surfaceFrame, DisplayManager dm, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    public synchronized void setMedia(IMedia media) {
        stop();
        if (mMedia != null) mMedia.release();
        mMedia = (Media) media;
        if (media != null) mMedia.retain();
    }

    public synchronized int setRenderer(RendererItem item) {
        mRenderer = item;
        return 0;
    }

    public synchronized IMedia getMedia() {
        if (mMedia != null) mMedia.retain();
        return mMedia;
    }

    public synchronized void play() {
        if (mMedia == null || mState == PLAYING) return;
        if (mState == PAUSED) {
            mClock = SystemClock.uptimeMillis();
            mState = PLAYING;
            dispatchEvent(new Event(Event.Playing));
            scheduleTick(TICK);
            return;
        }
        mTime = -1;
        mLength = -1;
        mAudioTracks = null;
        mSpuTracks = null;
        final Uri uri = mMedia.mUri;
        final String scheme = uri != null ? uri.getScheme() : null;
        if (TextUtils.isEmpty(scheme) || ("file".equals(scheme) && !new File(uri.getPath()).isFile())) {
            mState = ERROR;
            dispatchEvent(new Event(Event.EncounteredError));
            return;
        }
        mLength = Long.getLong("libvlc.standin.length", 0L);
        final String startTime = mMedia.option("start-time");
        mTime = startTime != null ? (long) (Double.parseDouble(startTime) * 1000) : 0;
        if (mLength > 0) mTime = Math.min(mTime, mLength);
        mAudioTracks = tracks(System.getProperty("libvlc.standin.audio", ""), 1);
        mSpuTracks = tracks(System.getProperty("libvlc.standin.spu", ""), 1 + (mAudioTracks != null ? mAudioTracks.length - 1 : 0));
        mAudioTrack = mAudioTracks != null ? mAudioTracks[1].id : -1;
        mSpuTrack = -1;
        // -1, the options' default, leaves libvlc's own choice.
        final String audioTrackId = mMedia.option("audio-track-id");
        if (!"-1".equals(audioTrackId)) selectTrack(true, audioTrackId);
        selectTrack(false, mMedia.option("sub-track-id"));
        mClock = SystemClock.uptimeMillis();
        mState = PLAYING;
        Log.d(TAG, "play " + uri + " from " + mTime + " of " + mLength + " on " + (mRenderer != null ? mRenderer.displayName : "this device"));
        dispatchEvent(new Event(Event.Buffering, 0, 100f));
        dispatchEvent(new Event(Event.Playing));
        scheduleTick(TICK);
    }

    public synchronized void stop() {
        if (mState == IDLE) return;
        mTickHandler.removeCallbacks(mTick);
        mState = IDLE;
        mTime = -1;
        mLength = -1;
        mAudioTracks = null;
        mSpuTracks = null;
        Log.d(TAG, "stop");
        dispatchEvent(new Event(Event.Stopped));
    }

    public synchronized TrackDescription[] getAudioTracks() {
        return mAudioTracks;
    }

    public synchronized int getAudioTrack() {
        return mAudioTrack;
    }

    public synchronized TrackDescription[] getSpuTracks() {
        return mSpuTracks;
    }

    public synchronized int getSpuTrack() {
        return mSpuTrack;
    }

    public synchronized boolean setSpuTrack(int index) {
        return selectTrack(false, String.valueOf(index));
    }

    public synchronized boolean isPlaying() {
        return mState == PLAYING;
    }

    public synchronized boolean isSeekable() {
        return (mState == PLAYING || mState == PAUSED) && mLength > 0;
    }

    public synchronized void pause() {
        if (mState != PLAYING) return;
        mTime = getTime();
        mTickHandler.removeCallbacks(mTick);
        mState = PAUSED;
        dispatchEvent(new Event(Event.Paused));
    }

    public synchronized long getTime() {
        if (mState != PLAYING) return mTime;
        final long time = mTime + SystemClock.uptimeMillis() - mClock;
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    // Gives the time moved to, or -1 when nothing is open or the media can't seek.
    public synchronized long setTime(long time) {
        if (!isSeekable()) return -1;
        mTime = Math.min(Math.max(time, 0), mLength);
        mClock = SystemClock.uptimeMillis();
        dispatchEvent(new Event(Event.TimeChanged, mTime, 0));
        if (mState == PLAYING) scheduleTick(Math.min(TICK, mLength - mTime));
        return mTime;
    }

    public synchronized long getLength() {
        return mLength;
    }

    public synchronized void setEventListener(EventListener listener) {
        super.setEventListener(listener);
    }

    @Override
    protected void onReleaseNative() {
        setMedia(null);
        mRenderer = null;
    }

    private void scheduleTick(long delay) {
        mTickHandler.removeCallbacks(mTick);
        mTickHandler.postDelayed(mTick, delay);
    }

    private synchronized void tick() {
        if (mState != PLAYING) return;
        final long time = getTime();
        if (mLength > 0 && time >= mLength) {
            mTime = mLength;
            mState = ENDED;
            dispatchEvent(new Event(Event.TimeChanged, mTime, 0));
            dispatchEvent(new Event(Event.EndReached));
            return;
        }
        dispatchEvent(new Event(Event.TimeChanged, time, 0));
        scheduleTick(mLength > 0 ? Math.min(TICK, mLength - time) : TICK);
    }

    // Names give tracks numbered from firstId; a list that has tracks starts with "Disable" (-1).
    private static TrackDescription[] tracks(String names, int firstId) {
        if (names.trim().isEmpty()) return null;
        final String[] split = names.split(",");
        final TrackDescription[] tracks = new TrackDescription[split.length + 1];
        tracks[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < split.length; i++) tracks[i + 1] = new TrackDescription(firstId + i, split[i].trim());
        return tracks;
    }

    // Selects a track of the open media, or -1 ("Disable") when it has tracks of that kind.
    private boolean selectTrack(boolean audio, String id) {
        final TrackDescription[] tracks = audio ? mAudioTracks : mSpuTracks;
        if (id == null || tracks == null) return false;
        for (TrackDescription track : tracks) {
            if (String.valueOf(track.id).equals(id.trim())) {
                if (audio) mAudioTrack = track.id;
                else mSpuTrack = track.id;
                return true;
            }
        }
        return false;
    }

    public static class Event extends AbstractVLCEvent {
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;

        protected Event(int type) {
            this(type, 0, 0);
        }

        protected Event(int type, long arg1, float argf1) {
            super(type, arg1, argf1);
        }

        public long getTimeChanged() {
            return arg1;
        }

        public float getBuffering() {
            return argf1;
        }
    }

    public interface EventListener extends AbstractVLCEvent.Listener<MediaPlayer.Event> {
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        private TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
