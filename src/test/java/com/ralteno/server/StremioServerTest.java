package com.ralteno.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.ralteno.MainActivity;
import com.ralteno.MainApplication;
import com.ralteno.host.JsEvents;
import com.ralteno.utils.StremioUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StremioServerTest {
    // The node server starts once per process (it may already run for another test).
    private static final long WAIT_MS = 30000;

    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    private static StremioServerInAppModule startServer() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final ReactContext context = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        final StremioServerInAppModule module = context.getNativeModule(StremioServerInAppModule.class);
        module.start();
        module.start();
        final long deadline = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", StremioUtils.SERVER_PORT)) {
                return module;
            } catch (Exception e) {
                assertTrue("server not listening", System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void startsOnceAndEchoesDispatchesAsOnMessageEvents() throws Exception {
        final StremioServerInAppModule module = startServer();
        JsEvents.clear();
        // A second node would have failed to listen and, ending, closed the channel to the first.
        final String message = "tab\t backslash\\ newline\n return\r ü 😀";
        module.dispatch("chan\\nel", message);
        final long deadline = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            for (Object payload : JsEvents.deviceEvents(StremioServerInAppEvents.ON_MESSAGE)) {
                final ReadableMap map = (ReadableMap) payload;
                if ("chan\\nel".equals(map.getString("channel"))) {
                    assertEquals(message, map.getString("message"));
                    return;
                }
            }
            assertTrue("no echo", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    @Test
    public void captionsComeAsShiftedWebVttAndUnreachableSourcesAsErrors() throws Exception {
        startServer();
        final byte[] subRip = ("\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\n\r\n"
                + "2\r\n00:59:59,000 --> 01:00:00,000\r\nTwo\r\nlines\r\n").getBytes(StandardCharsets.UTF_8);
        final HttpServer source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        source.createContext("/subs.srt", exchange -> {
            exchange.sendResponseHeaders(200, subRip.length);
            exchange.getResponseBody().write(subRip);
            exchange.close();
        });
        source.start();
        final int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try {
            final HttpURLConnection unreachable = open(StremioUtils.getProxyCaptionsUrl("127.0.0.1", "http://127.0.0.1:" + closedPort + "/subs.srt", 1500));
            assertTrue(unreachable.getResponseCode() >= 500);
            final HttpURLConnection captions = open(StremioUtils.getProxyCaptionsUrl("127.0.0.1", "http://127.0.0.1:" + source.getAddress().getPort() + "/subs.srt?a=1&b=2", 1500));
            assertEquals(200, captions.getResponseCode());
            assertTrue(captions.getContentType().startsWith("text/vtt"));
            assertEquals("WEBVTT\n\n00:00:02.500 --> 00:00:04.000\nHello\n\n01:00:00.500 --> 01:00:01.500\nTwo\nlines\n\n",
                    StremioUtils.readFile(captions.getInputStream()));
        } finally {
            source.stop(0);
        }
    }

    @Test
    public void settingsAreCopiedOnlyWhenTheNewFileIsAbsent() throws Exception {
        // start() migrates once per process, before any test can arrange files: the rule it runs.
        final Method migrate = StremioServer.class.getDeclaredMethod("migrateSettings", String.class, String.class);
        migrate.setAccessible(true);
        final String previous = mFolder.getRoot() + "/cache/stremio-server/server-settings.json";
        final String current = mFolder.getRoot() + "/files/stremio-server/server-settings.json";
        migrate.invoke(null, previous, current);
        assertFalse(new File(current).exists());
        StremioUtils.writeFile(previous, "{\"a\":1}");
        migrate.invoke(null, previous, current);
        StremioUtils.writeFile(previous, "{\"a\":2}");
        migrate.invoke(null, previous, current);
        assertEquals("{\"a\":1}", StremioUtils.readFile(new FileInputStream(current)));
        assertTrue(new File(previous).exists());
    }

    private static HttpURLConnection open(String url) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
