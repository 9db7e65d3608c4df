package com.ralteno.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native half of React Native's WritableNativeArray (libreactnativejni). */
@Implements(value = WritableNativeArray.class, isInAndroidSdk = false)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {
    @Implementation
    protected void pushNull() {
        mValues.add(null);
    }

    @Implementation
    protected void pushBoolean(final boolean value) {
        mValues.add(value);
    }

    @Implementation
    protected void pushDouble(final double value) {
        mValues.add(value);
    }

    @Implementation
    protected void pushInt(final int value) {
        // Stored widened to a Double rather than as an int, matching how JsEvents.Call.arg reports
        // numbers.
        mValues.add((double) value);
    }

    @Implementation
    protected void pushString(final String value) {
        mValues.add(value);
    }

    @Implementation
    protected void pushNativeArray(final ReadableNativeArray value) {
        mValues.add(value);
    }

    @Implementation
    protected void pushNativeMap(final ReadableNativeMap value) {
        mValues.add(value);
    }
}
