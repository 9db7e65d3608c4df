// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's VLCObject. It counts
// references and hands events to the listener on the main looper, as libvlc does by default.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;

abstract class VLCObject<T extends AbstractVLCEvent> {
    private AbstractVLCEvent.Listener<T> mEventListener;
    private Handler mHandler;
    private int mRefCount = 1;

    public synchronized boolean isReleased() {
        return mRefCount == 0;
    }

    public final synchronized boolean retain() {
        if (mRefCount == 0) return false;
        mRefCount++;
        return true;
    }

    // The last release drops the listener, so events still queued are not delivered.
    public final void release() {
        synchronized (this) {
            if (mRefCount == 0 || --mRefCount > 0) return;
        }
        setEventListener(null);
        onReleaseNative();
    }

    /**
     * Events always go to the main looper here; libvlc's also has an overload that takes a Handler
     * to deliver on.
     */
    protected synchronized void setEventListener(AbstractVLCEvent.Listener<T> listener) {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mEventListener = listener;
        mHandler = listener != null ? new Handler(Looper.getMainLooper()) : null;
    }

    // Callable from any thread; the listener gets the event later, on the main looper.
    synchronized void dispatchEvent(final T event) {
        if (mHandler == null) return;
        final AbstractVLCEvent.Listener<T> listener = mEventListener;
        mHandler.post(() -> listener.onEvent(event));
    }

    protected void onReleaseNative() {
    }
}
