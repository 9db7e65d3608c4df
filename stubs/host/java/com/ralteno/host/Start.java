package com.ralteno.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ralteno.MainActivity;
import com.ralteno.MainApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The start command: starts the app under Robolectric and lists what the JavaScript app finds. */
public final class Start {
    private Start() {
    }

    public static void main(final String[] args) {
        final Result result = new JUnitCore().run(App.class);
        for (final Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 1 unless exactly one test ran and passed, so a run that finds no test also
        // fails.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class App {
        @Test
        public void start() {
            final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Runs the work queued on the main looper during setup, so the React context exists
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            final MainApplication application = (MainApplication) controller.get().getApplication();
            final ReactInstanceManager manager = application.getReactNativeHost().getReactInstanceManager();
            final ReactContext context = manager.getCurrentReactContext();

            for (final JsEvents.Call call : JsEvents.calls()) {
                if (call.is("AppRegistry", "runApplication")) {
                    System.out.println("main component: " + call.arg(0));
                }
            }

            print("native modules", context.getCatalystInstance().getNativeModules().stream().map(NativeModule::getName));
            print("view managers", manager.getOrCreateViewManagers((ReactApplicationContext) context).stream()
                    .map(ViewManager::getName));
            print("notification channels", application.getSystemService(NotificationManager.class)
                    .getNotificationChannels().stream().map(channel -> channel.getId() + " (" + channel.getName() + ")"));

            for (final JsEvents.Call call : JsEvents.calls()) {
                System.out.println("to JavaScript: " + call);
            }
        }

        private static void print(final String title, final Stream<String> names) {
            final List<String> sorted = names.sorted().collect(Collectors.toList());
            System.out.println(title + " (" + sorted.size() + "):");
            for (final String name : sorted) {
                System.out.println("  " + name);
            }
        }
    }
}
