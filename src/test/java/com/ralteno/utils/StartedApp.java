package com.ralteno.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.*;
import com.ralteno.*;

import java.net.Socket;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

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

    /** Waits up to 30 s, idling the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 600);
            Thread.sleep(50);
            idle();
        }
    }

    public static boolean serverListening() {
        try (Socket s = new Socket("127.0.0.1", StremioUtils.SERVER_PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
