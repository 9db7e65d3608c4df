package com.ralteno.vlccast;

import static com.ralteno.utils.StartedApp.*;
import static com.ralteno.vlccast.VLCCastVideoEvents.*;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.ralteno.MainApplication;
import com.ralteno.host.JsEvents;
import com.ralteno.server.StremioServerService;
import com.ralteno.utils.StartedApp;

import java.time.Duration;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VLCCastVideoViewTest {
    /**
     * The source starts at 90500 ms, with captions delayed 500 ms at size 100.
     */
    private static final JavaOnlyMap MEDIA = JavaOnlyMap.of("sourceUrl", "http://127.0.0.1/a.mkv", "startTime", 90500.0,
            "subtitlesUrl", "http://127.0.0.1/s.srt", "subtitlesDelay", 500.0, "subtitlesSize", 100.0);
    /**
     * Key/value pairs for the libvlc.standin.* properties, set in setUp and cleared in tearDown.
     */
    private static final String[] PROPS = {"renderers", "TV", "length", "600000", "spu", "Bulgarian"};
    private StartedApp mApp;
    private VLCCastVideoViewManager mManager;
    private VLCCastVideoView mView;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 6; i += 2) System.setProperty("libvlc.standin." + PROPS[i], PROPS[i + 1]);
        mApp = new StartedApp(null);
        MainApplication app = (MainApplication) mApp.mController.get().getApplication();
        // Cleared so that vlc() and plays() only see this test's lines.
        ShadowLog.clear();
        StremioServerService service = Robolectric.buildService(StremioServerService.class).create().get();
        // Its discoverer starts on a Timer thread
        await(() -> vlc().contains("microdns_renderer found TV"));
        // Robolectric answers binds to StremioServerService with this instance's binder, so no
        // second service is created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StremioServerService.class), service.onBind(null));
        for (ViewManager m : app.getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(mApp.mContext))
            if (m instanceof VLCCastVideoViewManager) mManager = (VLCCastVideoViewManager) m;
        mView = mManager.createView(5, new ThemedReactContext(mApp.mContext, mApp.mController.get()), null, null, null);
        select("TV");
    }

    @After
    public void tearDown() {
        for (int i = 0; i < 6; i += 2) System.clearProperty("libvlc.standin." + PROPS[i]);
    }

    @Test
    public void castsOnTheChosenRendererAndReportsEvents() {
        show(MEDIA);
        String play = plays().get(0);
        // The 90500 ms start is cast as 90000, without its sub-second part.
        assertTrue(play.endsWith(" from 90000 of 600000 on TV"));
        Uri uri = Uri.parse(play.split(" ")[0]);
        // Captions go through the proxy on port 11470, with the source URL-encoded and offset 0.
        assertEquals("http://127.0.0.1:11470/captions?from=http%3A%2F%2F127.0.0.1%2Fs.srt&offset=0", uri.getQueryParameter("subtitlesUrl"));
        assertEquals("-91000 125.0", uri.getQueryParameter("subtitlesDelay") + " " + uri.getQueryParameter("subtitlesSize"));
        assertEquals(600000, ev(ON_PLAYING_EVENT).get(0).getDouble("duration"), 0);
        assertEquals("{subtitleTracks=[{name=Disable, id=-1.0}, {name=Bulgarian, id=1.0}]}", text(ev(ON_SUBTITLE_TRACKS_CHANGED_EVENT).get(0)));
        run(1000);
        // After 1000 ms the fourth time event reads 91000.
        assertEquals(91000, ev(ON_TIME_CHANGED_EVENT).get(3).getDouble("time"), 0);
        command(2);
        command(1);
        command(3, 300000.0);
        // Pause, resume and a seek to 300000 give one pause event, three playing events in all and
        // one performed seek.
        assertEquals("1 3 300000.0 1", ev(ON_PAUSED_EVENT).size() + " " + ev(ON_PLAYING_EVENT).size() + " "
                + ev(ON_SEEK_REQUESTED_EVENT).get(0).getDouble("time") + " " + ev(ON_SEEK_PERFORMED_EVENT).size());
        // The seek casts again from 300000.
        assertTrue(plays().get(1).endsWith(" from 300000 of 600000 on TV"));
    }

    @Test
    public void withoutRendererReportsCriticalErrorAndPlaysNothing() {
        // With the choice cleared first, showing media reports a critical disconnected error and
        // nothing is cast.
        select(null);
        show(MEDIA);
        assertEquals("{isCritical=true, message=Casting device disconnected}", text(ev(ON_ERROR_EVENT).get(0)));
        assertTrue(plays().isEmpty());
    }

    @Test
    public void queuedActionsRunInOrderAndMediaUnloadsOnClearedChoiceEndAndDetach() {
        // Media and a pause are given before the view is attached, so both wait until show
        // attaches it, and the pause still takes effect.
        mManager.updateProperties(mView, new ReactStylesDiffMap(JavaOnlyMap.of("media", MEDIA)));
        command(2);
        show(null);
        assertEquals(1, ev(ON_PAUSED_EVENT).size());
        // A repeated load is skipped; one after a cleared choice or the end plays
        show(MEDIA);
        // Clearing and choosing TV again lets the next show of the same media play.
        select(null);
        select("TV");
        show(MEDIA);
        command(3, 599000.0);
        run(2000);
        assertEquals(1, ev(ON_END_REACHED_EVENT).size());
        command(3, 1000.0);
        show(MEDIA);
        // Across these steps the cast is started four times.
        assertEquals(4, plays().size());
        ((ViewGroup) mView.getParent()).removeView(mView);
        run(0);
        // Detaching the view unloads the media, so the last VLC line is stop.
        assertEquals("stop", vlc().get(vlc().size() - 1));
    }

    // Through VLCPackage's module, as JavaScript does
    private void select(String name) {
        // Calls selectRenderer on the module registered under that name, by reflection; a null
        // name clears the choice.
        callInstanceMethod(mApp.mContext.getCatalystInstance().getNativeModule("VLCRendererModule"), "selectRenderer", ClassParameter.from(String.class, name));
        run(0);
    }

    // As React Native mounts it; attaching waits for a frame
    private void show(ReadableMap media) {
        if (media != null) mManager.updateProperties(mView, new ReactStylesDiffMap(JavaOnlyMap.of("media", media)));
        // Attaches only on the first call; later calls only update the media.
        if (mView.getParent() == null) mApp.mController.get().addContentView(mView, new ViewGroup.LayoutParams(1, 1));
        // 100 ms covers the frame that attaching waits for.
        run(100);
    }

    private void command(int id, Object... args) {
        mManager.receiveCommand(mView, id, JavaOnlyArray.of(args));
        run(0);
    }

    /**
     * Runs everything due on the main looper within ms.
     */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<ReadableMap> ev(String name) {
        return JsEvents.viewEvents(5, name);
    }

    private static List<String> vlc() {
        return ShadowLog.getLogsForTag("VLC").stream().map(l -> l.msg).collect(toList());
    }

    // "<uri> from <ms> of <length> on <renderer>" per play
    private static List<String> plays() {
        // Keeps lines starting with "play http" and cuts the five-character "play " prefix.
        return vlc().stream().filter(m -> m.startsWith("play http")).map(m -> m.substring(5)).collect(toList());
    }
}
