/*
 * Runs the in-app server through StremioServerInAppModule. Dispatched messages must come back as
 * onMessage device events with their text intact. The captions proxy must turn a SubRip source
 * into shifted WebVTT and fail with a 5xx once the source is gone. Settings migration must copy
 * the old file only when the new one is missing. startServer is shared by the tests and accepts a
 * server left running by an earlier test.
 */
package com.ralteno.server;

import static com.ralteno.utils.StartedApp.*;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.*;

import com.facebook.react.bridge.JavaOnlyMap;
import com.ralteno.host.JsEvents;
import com.ralteno.utils.*;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StremioServerTest {
    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    // The node server starts once per process (it may already run for another test).
    private static StremioServerInAppModule startServer() throws Exception {
        final StremioServerInAppModule module = new StartedApp(null).mContext.getNativeModule(StremioServerInAppModule.class);
        module.start();
        // The second start must not launch another server.
        module.start();
        // Polls port 11470 until a connection succeeds, for at most 30 s.
        await(StartedApp::serverListening);
        return module;
    }

    @Test
    public void startsOnceAndEchoesDispatchesAsOnMessageEvents() throws Exception {
        final StremioServerInAppModule module = startServer();
        JsEvents.clear();
        // A second node would have failed to listen and, ending, closed the channel to the first.
        final String message = "tab\t backslash\\ newline\n return\r ü 😀";
        final String echo = text(JavaOnlyMap.of("channel", "chan\\nel", "message", message));
        module.dispatch("chan\\nel", message);
        // Other events may arrive too; only one whose sorted text equals the expected map ends the
        // wait.
        await(() -> JsEvents.deviceEvents(StremioServerInAppEvents.ON_MESSAGE).stream().anyMatch(p -> echo.equals(text(p))));
    }

    @Test
    public void captionsComeAsShiftedWebVttAndUnreachableSourcesAsErrors() throws Exception {
        startServer();
        // The source starts with a byte-order mark and uses CRLF endings, and neither may appear
        // in the WebVTT.
        final HttpServer source = serve("\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\n\r\n"
                + "2\r\n00:59:59,000 --> 01:00:00,000\r\nTwo\r\nlines\r\n");
        final String subRip = "http://127.0.0.1:" + source.getAddress().getPort() + "/subs.srt?a=1&b=2";
        final HttpURLConnection captions = open(subRip);
        assertEquals(200, captions.getResponseCode());
        assertTrue(captions.getContentType().startsWith("text/vtt"));
        // Each cue moves by the 1.5 s offset: 00:00:01,000 becomes 00:00:02.500 and 00:59:59,000
        // becomes 01:00:00.500, commas become dots, numbering is dropped and a blank line follows
        // each cue.
        assertEquals("WEBVTT\n\n00:00:02.500 --> 00:00:04.000\nHello\n\n01:00:00.500 --> 01:00:01.500\nTwo\nlines\n\n",
                StremioUtils.readFile(captions.getInputStream()));
        source.stop(0);
        // With the source stopped, the same captions URL must answer with a server error.
        assertTrue(open(subRip).getResponseCode() >= 500);
    }

    @Test
    public void settingsAreCopiedOnlyWhenTheNewFileIsAbsent() throws Exception {
        // start() migrates once per process, before any test can arrange files: the rule it runs.
        final String previous = mFolder.getRoot() + "/cache/stremio-server/server-settings.json";
        final String current = mFolder.getRoot() + "/files/stremio-server/server-settings.json";
        // Nothing to copy yet, so current stays absent.
        migrate(previous, current);
        assertFalse(new File(current).exists());
        StremioUtils.writeFile(previous, "{\"a\":1}");
        // The first copy creates current with {"a":1}.
        migrate(previous, current);
        StremioUtils.writeFile(previous, "{\"a\":2}");
        // current exists now, so the changed previous file is not copied again.
        migrate(previous, current);
        assertEquals("{\"a\":1}", StremioUtils.readFile(new FileInputStream(current)));
        // Migration copies and leaves the old file in place.
        assertTrue(new File(previous).exists());
    }

    private static void migrate(String previous, String current) {
        // migrateSettings is static and is reached by reflection with two String parameters.
        callStaticMethod(StremioServer.class, "migrateSettings", ClassParameter.from(String.class, previous), ClassParameter.from(String.class, current));
    }

    // The captions URL of that source, 1.5 s later
    private static HttpURLConnection open(String source) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(StremioUtils.getProxyCaptionsUrl("127.0.0.1", source, 1500)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
