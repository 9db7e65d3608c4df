package com.android.internal.util;

/**
 * Stand-in for the hidden Android framework interface that ACRA 4.x uses (ACRA.init reaches it);
 * android-all 15, the framework Robolectric runs, no longer has it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
