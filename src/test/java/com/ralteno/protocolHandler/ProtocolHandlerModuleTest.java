/*
 * Checks that ProtocolHandlerModule gives JavaScript the activity's current VIEW intent through a
 * promise, and sends later intents as device events. getIntent calls the module with a
 * PromiseImpl. Resolving records the map's sorted text and rejecting records "rejected". It then
 * idles the main looper so work the module posted has run before the list is read.
 */
package com.ralteno.protocolHandler;

import static com.ralteno.utils.StartedApp.text;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.PromiseImpl;
import com.ralteno.host.JsEvents;
import com.ralteno.utils.StartedApp;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolHandlerModuleTest {
    @Test
    public void launchAndLaterViewIntentsReachJavaScript() {
        Uri uri = Uri.parse("stremio:///detail/movie/tt1");
        StartedApp app = new StartedApp(new Intent(Intent.ACTION_VIEW));
        ProtocolHandlerModule m = app.mContext.getNativeModule(ProtocolHandlerModule.class);
        // A launch intent with no data resolves to null, so the list reads "[null]".
        assertEquals("[null]", getIntent(m));
        app.mController.get().setIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"));
        assertEquals("[{type=video/mp4, url=" + uri + "}]", getIntent(m));

        JsEvents.clear();
        // The new intent has no MIME type, so the single onNewIntent event must carry type null
        // next to the url.
        app.mController.newIntent(new Intent(Intent.ACTION_VIEW, uri));
        List<Object> events = JsEvents.deviceEvents("stremio:onNewIntent");
        assertEquals(1, events.size());
        assertEquals("{type=null, url=" + uri + "}", text(events.get(0)));

        // Once the activity is destroyed, the module resolves null again rather than the last
        // intent it saw.
        app.mController.pause().stop().destroy();
        assertEquals("[null]", getIntent(m));
    }

    private static String getIntent(ProtocolHandlerModule m) {
        List<String> given = new ArrayList<>();
        m.getIntent(new PromiseImpl(args -> given.add(text(args[0])), args -> given.add("rejected")));
        // Without this idle, a resolution posted to the main looper would land in given after it
        // was read.
        StartedApp.idle();
        return given.toString();
    }
}
