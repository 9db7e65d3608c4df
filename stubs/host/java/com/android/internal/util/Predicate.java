package com.android.internal.util;

/** Stand-in for the hidden framework interface ACRA.init reaches, which android-all 15 lacks. */
public interface Predicate<T> {
    boolean apply(T t);
}
