/*
 * Gives the tests one way to start the app and wait on it. The constructor sets up MainActivity
 * under Robolectric and idles the main looper so the React context exists. It then takes that
 * context and gives the shadow Wi-Fi manager a connection on the loopback address. Static helpers
 * idle the looper, print maps with sorted keys, poll a condition, probe port 11470 and serve a
 * fixed body over HTTP on a free loopback port.
 */
package com.ralteno.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.*;
import android.os.Looper;

import com.facebook.react.bridge.*;
import com.ralteno.*;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** The app as a test starts it: MainActivity set up, the app's React context, Wi-Fi on 127.0.0.1. */
public final class StartedApp {
    public final ActivityController<MainActivity> mController;
    public final ReactApplicationContext mContext;

    public StartedApp(Intent intent) {
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The React context is set up by posted work, so without this idle getCurrentReactContext
        // could still be null.
        idle();
        mContext = (ReactApplicationContext) ((MainApplication) mController.get().getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(mContext.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A map's text, keys sorted, or "null". */
    public static String text(Object map) {
        // Sorting the keys keeps the text stable; a map with url and type always prints as
        // {type=..., url=...}.
        return map == null ? "null" : new TreeMap<>(((ReadableMap) map).toHashMap()).toString();
    }

    /** Waits up to 30 s, idling the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 50 ms give the 30 s bound, and assertTrue fails the test when i reaches
        // 600 with the condition still false.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 600);
            Thread.sleep(50);
            idle();
        }
    }

    public static boolean serverListening() {
        // A connection that succeeds, closed at once by try-with-resources, means something is
        // listening on 11470.
        try (Socket s = new Socket("127.0.0.1", 11470)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A subtitles source on 127.0.0.1 that answers every path with body. */
    public static HttpServer serve(String body) throws IOException {
        // Port 0 lets the system choose a free port, and callers read it from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", e -> {
            // A length of 0 sends the response chunked, so the body may be any size.
            e.sendResponseHeaders(200, 0);
            e.getResponseBody().write(body.getBytes("UTF-8"));
            // Closing the exchange ends the chunked response.
            e.close();
        });
        server.start();
        return server;
    }
}
