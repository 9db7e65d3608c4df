package com.ralteno.utils;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.*;
import com.ralteno.*;

import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app as a test starts it: MainActivity set up, and the app's React context. */
public final class StartedApp {
    public final ActivityController<MainActivity> mController;
    public final ReactApplicationContext mContext;

    public StartedApp(Intent intent) {
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        mContext = (ReactApplicationContext) ((MainApplication) mController.get().getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A map's text, keys sorted, or "null". */
    public static String text(Object map) {
        return map == null ? "null" : new TreeMap<>(((ReadableMap) map).toHashMap()).toString();
    }
}
