package com.ralteno.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Stand-in for the native half of React Native's WritableNativeMap (libreactnativejni). */
@Implements(value = WritableNativeMap.class, isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
    @Implementation
    protected void putBoolean(final String key, final boolean value) {
        mValues.put(key, value);
    }

    @Implementation
    protected void putDouble(final String key, final double value) {
        mValues.put(key, value);
    }

    @Implementation
    protected void putInt(final String key, final int value) {
        // Stored as a Double, like pushInt in the array stub.
        mValues.put(key, (double) value);
    }

    @Implementation
    protected void putNull(final String key) {
        mValues.put(key, null);
    }

    @Implementation
    protected void putString(final String key, final String value) {
        mValues.put(key, value);
    }

    @Implementation
    protected void putNativeMap(final String key, final ReadableNativeMap value) {
        mValues.put(key, value);
    }

    @Implementation
    protected void putNativeArray(final String key, final ReadableNativeArray value) {
        mValues.put(key, value);
    }

    @Implementation
    protected void mergeNativeMap(final ReadableNativeMap source) {
        // Reads the source's shadow storage directly; keys already present are overwritten, as
        // LinkedHashMap.putAll does.
        mValues.putAll(((ShadowReadableNativeMap) Shadow.extract(source)).mValues);
    }
}
