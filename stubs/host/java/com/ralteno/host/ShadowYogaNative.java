package com.ralteno.host;

import com.facebook.yoga.YogaNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for Yoga's native layout engine (libyoga): node and config handles, no layout. */
@Implements(value = YogaNative.class, isInAndroidSdk = false)
public class ShadowYogaNative {
    /**
     * Handles are a shared counter from 1; no native node or config exists.
     */
    private static final AtomicLong sHandles = new AtomicLong();

    @Implementation
    protected static long jni_YGConfigNewJNI() {
        return sHandles.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewJNI() {
        return sHandles.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewWithConfigJNI(final long configPointer) {
        return sHandles.incrementAndGet();
    }
}
