package com.ralteno.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stand-in for the native storage of React Native's ReadableNativeArray (libreactnativejni). */
@Implements(value = ReadableNativeArray.class, isInAndroidSdk = false)
public class ShadowReadableNativeArray {
    final ArrayList<Object> mValues = new ArrayList<>();

    @Implementation
    protected Object[] importArray() {
        return mValues.toArray();
    }

    @Implementation
    protected Object[] importTypeArray() {
        return mValues.stream().map(ShadowReadableNativeArray::typeOf).toArray();
    }

    static ReadableType typeOf(final Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Double) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableNativeMap) {
            return ReadableType.Map;
        }
        // Any value not matched above, an Integer included, is typed Array here.
        return ReadableType.Array;
    }
}
