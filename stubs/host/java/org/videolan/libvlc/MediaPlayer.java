// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's MediaPlayer, used on the
// main thread. Calls change its state at once; events follow on the main looper. play: EncounteredError
// when the source can't be opened, else Buffering 100 and Playing (after a pause only Playing), then
// TimeChanged every 250 ms and EndReached at a known length; pause: Paused; setTime: TimeChanged; stop:
// Stopped. Options read: ":start-time=" (s), ":audio-track-id=", ":sub-track-id=".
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
    private static final long TICK = 250;

    // Without media, or stopped: no input.
    private static final int IDLE = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    // At the end, or after an error.
    private static final int DONE = 3;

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
    private final Runnable mTick = this::tick;

    public MediaPlayer(ILibVLC libVLC) {
    }

    /**
     * Nothing is attached here, where libvlc's attachViews puts its video and subtitle surfaces
     * into the layout.
     */
    public void attachViews(VLCVideoLayout surfaceFrame, DisplayManager dm, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    public void setMedia(IMedia media) {
        stop();
        if (mMedia != null) mMedia.release();
        mMedia = (Media) media;
        if (media != null) mMedia.retain();
    }

    /**
     * Always takes the item and gives 0 here; libvlc's gives -1 when the native player can't
     * switch renderer.
     */
    public int setRenderer(RendererItem item) {
        mRenderer = item;
        return 0;
    }

    public IMedia getMedia() {
        if (mMedia != null) mMedia.retain();
        return mMedia;
    }

    public void play() {
        if (mMedia == null || mState == PLAYING) return;
        mClock = SystemClock.uptimeMillis();
        if (mState == PAUSED) {
            mState = PLAYING;
            dispatchEvent(new Event(Event.Playing));
            scheduleTick(TICK);
            return;
        }
        clear();
        final Uri uri = mMedia.mUri;
        final String scheme = uri != null ? uri.getScheme() : null;
        if (TextUtils.isEmpty(scheme) || ("file".equals(scheme) && !new File(uri.getPath()).isFile())) {
            mState = DONE;
            dispatchEvent(new Event(Event.EncounteredError));
            return;
        }
        mLength = Long.getLong("libvlc.standin.length", 0L);
        final String startTime = mMedia.option("start-time");
        mTime = startTime != null ? (long) (Double.parseDouble(startTime) * 1000) : 0;
        if (mLength > 0) mTime = Math.min(mTime, mLength);
        mAudioTracks = tracks(System.getProperty("libvlc.standin.audio", ""), 1);
        mSpuTracks = tracks(System.getProperty("libvlc.standin.spu", ""), 1 + (mAudioTracks != null ? mAudioTracks.length - 1 : 0));
        // -1, the options' default, leaves libvlc's own choice: the first audio track, no subtitles.
        final String audioTrackId = mMedia.option("audio-track-id");
        mAudioTrack = track(mAudioTracks, "-1".equals(audioTrackId) ? null : audioTrackId, mAudioTracks != null ? mAudioTracks[1].id : -1);
        mSpuTrack = track(mSpuTracks, mMedia.option("sub-track-id"), -1);
        mState = PLAYING;
        Log.d("VLC", "play " + uri + " from " + mTime + " of " + mLength + " on " + (mRenderer != null ? mRenderer.displayName : "this device"));
        dispatchEvent(new Event(Event.Buffering, 0, 100f));
        dispatchEvent(new Event(Event.Playing));
        scheduleTick(TICK);
    }

    public void stop() {
        if (mState == IDLE) return;
        mTickHandler.removeCallbacks(mTick);
        mState = IDLE;
        clear();
        Log.d("VLC", "stop");
        dispatchEvent(new Event(Event.Stopped));
    }

    public TrackDescription[] getAudioTracks() {
        return mAudioTracks;
    }

    public int getAudioTrack() {
        return mAudioTrack;
    }

    public TrackDescription[] getSpuTracks() {
        return mSpuTracks;
    }

    public int getSpuTrack() {
        return mSpuTrack;
    }

    public boolean setSpuTrack(int index) {
        mSpuTrack = track(mSpuTracks, String.valueOf(index), mSpuTrack);
        return mSpuTrack == index;
    }

    public boolean isPlaying() {
        return mState == PLAYING;
    }

    public boolean isSeekable() {
        return (mState == PLAYING || mState == PAUSED) && mLength > 0;
    }

    public void pause() {
        if (mState != PLAYING) return;
        mTime = getTime();
        mTickHandler.removeCallbacks(mTick);
        mState = PAUSED;
        dispatchEvent(new Event(Event.Paused));
    }

    public long getTime() {
        if (mState != PLAYING) return mTime;
        final long time = mTime + SystemClock.uptimeMillis() - mClock;
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    // Gives the time moved to, or -1 when nothing is open or the media can't seek.
    public long setTime(long time) {
        if (!isSeekable()) return -1;
        mTime = Math.min(Math.max(time, 0), mLength);
        mClock = SystemClock.uptimeMillis();
        dispatchEvent(new Event(Event.TimeChanged, mTime, 0));
        if (mState == PLAYING) scheduleTick(Math.min(TICK, mLength - mTime));
        return mTime;
    }

    public long getLength() {
        return mLength;
    }

    public void setEventListener(EventListener listener) {
        super.setEventListener(listener);
    }

    @Override
    protected void onReleaseNative() {
        setMedia(null);
    }

    private void clear() {
        mTime = -1;
        mLength = -1;
        mAudioTracks = null;
        mSpuTracks = null;
    }

    private void scheduleTick(long delay) {
        mTickHandler.removeCallbacks(mTick);
        mTickHandler.postDelayed(mTick, delay);
    }

    private void tick() {
        if (mState != PLAYING) return;
        final long time = getTime();
        if (mLength > 0 && time >= mLength) {
            mTime = mLength;
            mState = DONE;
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

    // The id if the open media has that track (-1, "Disable", when it has tracks of the kind), else fallback.
    private static int track(TrackDescription[] tracks, String id, int fallback) {
        for (int i = 0; id != null && tracks != null && i < tracks.length; i++) {
            if (String.valueOf(tracks[i].id).equals(id.trim())) return tracks[i].id;
        }
        return fallback;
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
