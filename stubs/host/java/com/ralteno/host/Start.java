package com.ralteno.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start command: starts the app under Robolectric as Android would, then lists what the
 * JavaScript app would find: main component, native modules, view managers, notification channels.
 */
public final class Start {
    private Start() {
    }

    public static void main(final String[] args) {
        final Result result = new JUnitCore().run(App.class);
        for (final Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class App {
        @Test
        public void start() {
            final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            final MainApplication application = (MainApplication) controller.get().getApplication();
            final ReactInstanceManager manager = application.getReactNativeHost().getReactInstanceManager();
            final ReactContext context = manager.getCurrentReactContext();

            for (final JsEvents.Call call : JsEvents.calls()) {
                if (call.is("AppRegistry", "runApplication")) {
                    System.out.println("main component: " + call.mArgs.getString(0));
                }
            }

            final List<String> modules = new ArrayList<>();
            for (final NativeModule module : context.getCatalystInstance().getNativeModules()) {
                modules.add(module.getName());
            }
            print("native modules", modules);

            final List<String> viewManagers = new ArrayList<>();
            for (final ViewManager viewManager : manager.getOrCreateViewManagers((ReactApplicationContext) context)) {
                viewManagers.add(viewManager.getName());
            }
            print("view managers", viewManagers);

            final List<String> channels = new ArrayList<>();
            for (final NotificationChannel channel : application.getSystemService(NotificationManager.class).getNotificationChannels()) {
                channels.add(channel.getId() + " (" + channel.getName() + ")");
            }
            print("notification channels", channels);

            for (final JsEvents.Call call : JsEvents.calls()) {
                System.out.println("to JavaScript: " + call);
            }
        }

        private static void print(final String title, final List<String> names) {
            Collections.sort(names);
            System.out.println(title + " (" + names.size() + "):");
            for (final String name : names) {
                System.out.println("  " + name);
            }
        }
    }
}
