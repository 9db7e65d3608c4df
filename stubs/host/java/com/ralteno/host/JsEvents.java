package com.ralteno.host;

import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for React Native's JavaScript side: records each call native code makes into it. */
public final class JsEvents {
    /**
     * Static, so calls pile up for the whole JVM until clear() runs; every access locks on the
     * class.
     */
    private static final List<Call> sCalls = new ArrayList<>();

    private JsEvents() {
    }

    static final class Call {
        final String mModule;
        final String mMethod;
        final ReadableArray mArgs;

        Call(final String module, final String method, final ReadableArray args) {
            mModule = module;
            mMethod = method;
            mArgs = args;
        }

        boolean is(final String module, final String method) {
            return mModule.equals(module) && mMethod.equals(method);
        }

        /** As JavaScript receives it (numbers as Double). */
        Object arg(final int index) {
            return ((ShadowReadableNativeArray) Shadow.extract(mArgs)).mValues.get(index);
        }

        @Override
        public String toString() {
            return mModule + "." + mMethod + mArgs.toArrayList();
        }
    }

    static synchronized void record(final String module, final String method, final NativeArray args) {
        sCalls.add(new Call(module, method, (ReadableArray) args));
    }

    static synchronized List<Call> calls() {
        // Returns a copy, so callers can iterate while native code keeps recording.
        return new ArrayList<>(sCalls);
    }

    public static synchronized List<Object> deviceEvents(final String eventName) {
        final List<Object> payloads = new ArrayList<>();
        for (final Call call : sCalls) {
            if (call.is("RCTDeviceEventEmitter", "emit") && eventName.equals(call.arg(0))) {
                payloads.add(call.arg(1));
            }
        }
        return payloads;
    }

    public static synchronized List<ReadableMap> viewEvents(final int targetTag, final String eventName) {
        final List<ReadableMap> payloads = new ArrayList<>();
        for (final Call call : sCalls) {
            if (call.is("RCTEventEmitter", "receiveEvent") && call.mArgs.getInt(0) == targetTag
                    && eventName.equals(call.arg(1))) {
                payloads.add((ReadableMap) call.arg(2));
            }
        }
        return payloads;
    }

    public static synchronized void clear() {
        sCalls.clear();
    }
}
