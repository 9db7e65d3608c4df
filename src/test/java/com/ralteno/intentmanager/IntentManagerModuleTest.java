/*
 * Checks that the intent manager module launches an external player, hands it converted captions
 * and maps what the player returns. The test serves an SRT file over a local HTTP server and
 * starts the in-app server. It launches with video, subtitle and title entries and inspects the
 * started intent. It then feeds a series of result intents and compares the text of each callback
 * value.
 */
package com.ralteno.intentmanager;

import static com.ralteno.utils.StartedApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.content.Intent;

import com.facebook.react.bridge.*;
import com.ralteno.utils.*;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentManagerModuleTest {
    private static final String VIDEO = "http://127.0.0.1:11470/v.mkv";
    /**
     * Each test gets a fresh app. Every launch's callback appends to mResults, so results are
     * indexed by launch order.
     */
    private final StartedApp mApp = new StartedApp(null);
    private final List<String> mResults = new ArrayList<>();

    @Test
    public void externalPlayerGetsCaptionsAndReturnsResults() throws Exception {
        HttpServer http = serve("1\n00:00:01,000 --> 00:00:02,500\nHello\n");
        // As JavaScript starts the in-app server.
        callInstanceMethod(mApp.mContext.getCatalystInstance().getNativeModule("StremioServerInAppModule"), "start");
        await(StartedApp::serverListening);

        Intent intent = launch(JavaOnlyMap.of("DATA_URI", VIDEO, "DATA_TYPE", "video/*", "position", 4000),
                JavaOnlyMap.of("DATA_URI", "http://127.0.0.1:" + http.getAddress().getPort() + "/s.srt", "DATA_TYPE", "subs"),
                JavaOnlyMap.of("DATA_URI", "Movie", "DATA_TYPE", "title"));
        http.stop(0);
        // Data, type, position, the return_result flag and the title are joined into one string,
        // so any wrong field fails this assertion.
        assertEquals(VIDEO + " video/* 4000 true Movie", intent.getDataString() + " " + intent.getType() + " " + intent.getIntExtra("position", 0)
                + " " + intent.getBooleanExtra("return_result", false) + " " + intent.getStringExtra("title"));
        // The SRT comma before the milliseconds becomes a period and a WEBVTT header is added. The
        // converted file's path comes from subtitles_location.
        assertEquals("WEBVTT\n\n00:00:01.000 --> 00:00:02.500\nHello\n\n", StremioUtils.readFile(new FileInputStream(intent.getStringExtra("subtitles_location"))));

        // Each pair is a result intent and its expected text. Known player result actions give
        // completed, duration and position as doubles, for example 7 becomes 7.0. An unknown
        // action copies only position, and a null result gives null.
        Object[] results = {
                new Intent("org.videolan.vlc.player.result").putExtra("extra_position", 5000L).putExtra("extra_duration", 60000L),
                "{completed=false, duration=60000.0, position=5000.0}",
                new Intent("com.mxtech.intent.result.VIEW").putExtra("position", 7).putExtra("duration", 9).putExtra("end_by", "playback_completion"),
                "{completed=true, duration=9.0, position=7.0}",
                new Intent("is.xyz.mpv.MPVActivity.result"), "{completed=true, duration=0.0, position=0.0}",
                new Intent("other").putExtra("position", 3), "{position=3.0}",
                null, "null"};
        for (int i = 0; i < results.length; i += 2) {
            shadowOf(mApp.mController.get()).receiveResult(intent, -1, (Intent) results[i]);
            assertEquals(results[i + 1], mResults.get(i / 2));
            intent = launch(JavaOnlyMap.of("DATA_URI", VIDEO, "position", 1), JavaOnlyMap.of("position", 2));
            // The extras keep the second entry's position, 2, not the first entry's 1.
            assertEquals("Bundle[{position=2, return_result=true}]", intent.getExtras().toString());
        }
    }

    /**
     * Waits until an activity is started for a result, then takes it off the queue so the next
     * launch waits for a new one.
     */
    private Intent launch(Object... params) throws InterruptedException {
        mApp.mContext.getNativeModule(IntentManagerModule.class).performActivityIntent(Intent.ACTION_VIEW, JavaOnlyArray.of(params), args -> mResults.add(text(args[0])));
        await(() -> shadowOf(mApp.mController.get()).peekNextStartedActivityForResult() != null);
        return shadowOf(mApp.mController.get()).getNextStartedActivityForResult().intent;
    }
}
