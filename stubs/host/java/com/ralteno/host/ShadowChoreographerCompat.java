package com.ralteno.host;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.modules.core.ChoreographerCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the display's frames in React Native's ChoreographerCompat: one per frame interval
 * of the clock (Robolectric's, back to back, would keep the main looper busy).
 */
@Implements(value = ChoreographerCompat.class, isInAndroidSdk = false)
public class ShadowChoreographerCompat {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void postFrameCallback(final ChoreographerCompat.FrameCallback callback) {
        postFrameCallbackDelayed(callback, 0);
    }

    @Implementation
    protected void postFrameCallbackDelayed(final ChoreographerCompat.FrameCallback callback, final long delayMillis) {
        // Each callback runs once, after the requested delay plus one whole frame interval of
        // Robolectric's clock, not at the display's next frame.
        mHandler.postDelayed(runnable(callback), delayMillis + ShadowChoreographer.getFrameDelay().toMillis());
    }

    @Implementation
    protected void removeFrameCallback(final ChoreographerCompat.FrameCallback callback) {
        mHandler.removeCallbacks(runnable(callback));
    }

    private static Runnable runnable(final ChoreographerCompat.FrameCallback callback) {
        return ReflectionHelpers.callInstanceMethod(callback, "getRunnable");
    }
}
