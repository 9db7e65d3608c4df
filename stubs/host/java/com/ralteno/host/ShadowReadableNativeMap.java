package com.ralteno.host;

import com.facebook.react.bridge.ReadableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;

/** Stand-in for the native storage of React Native's ReadableNativeMap (libreactnativejni). */
@Implements(value = ReadableNativeMap.class, isInAndroidSdk = false)
public class ShadowReadableNativeMap {
    /**
     * Keeps insertion order, so the key, value and type arrays line up by index.
     */
    final LinkedHashMap<String, Object> mValues = new LinkedHashMap<>();

    @Implementation
    protected String[] importKeys() {
        return mValues.keySet().toArray(new String[0]);
    }

    @Implementation
    protected Object[] importValues() {
        return mValues.values().toArray();
    }

    @Implementation
    protected Object[] importTypes() {
        return mValues.values().stream().map(ShadowReadableNativeArray::typeOf).toArray();
    }
}
