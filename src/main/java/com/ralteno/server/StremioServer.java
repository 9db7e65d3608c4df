/*
 * Hosts an embedded Node runtime in the app process and relays messages between it and Java. The
 * first start call spawns a thread that copies old settings if needed, sets environment variables
 * to the app's data and cache folders, and runs the server.js asset as an inline script. Native
 * code calls onMessage, which fans each event out to every registered listener; dispatch sends
 * events the other way. The start flag and listener set are static and guarded by the class lock.
 */
package com.ralteno.server;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

import com.ralteno.utils.StremioUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class StremioServer {
    @SuppressWarnings("unused")
    public interface OnMessageListener {
        void onMessage(String event, String message);
    }

    static {
        // Loaded once, when the class is first used, before any native method can be called.
        System.loadLibrary("stremio-server");
        System.loadLibrary("node");
    }

    private static boolean sIsStarted = false;
    private static final Set<OnMessageListener> sListeners = new HashSet<>();

    private StremioServer() {
    }

    public static synchronized void start(final Context context) {
        // The flag is set before the thread starts and never cleared, so later calls return even
        // if the first startup failed.
        if (sIsStarted) {
            return;
        }

        sIsStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String cacheDir = context.getCacheDir().getAbsolutePath();
                final String filesDir = context.getFilesDir().getAbsolutePath();
                final String appPath = filesDir + "/stremio-server";

                try {
                    // A failed migration is only logged; startup goes on with whatever settings
                    // file exists.
                    migrateSettings(cacheDir + "/stremio-server/server-settings.json", appPath + "/server-settings.json");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // These are set before Node starts so the script can read them; a failure is
                    // logged and startup continues.
                    Os.setenv("DATADIR", filesDir, true);
                    Os.setenv("TMPDIR", cacheDir, true);
                    Os.setenv("APP_PATH", appPath, true);
                } catch (ErrnoException e) {
                    e.printStackTrace();
                }

                final String serverJs = StremioUtils.readAssetFile(context, "server.js");
                // Mirrors the command line "node -e <script>", which evaluates the asset's
                // contents directly.
                final String[] arguments = {
                        "node",
                        "-e",
                        serverJs
                };

                startNodeWithArguments(arguments);
            }
        }).start();
    }

    public static synchronized void addListener(OnMessageListener listener) {
        sListeners.add(listener);
    }

    public static synchronized void removeListener(OnMessageListener listener) {
        sListeners.remove(listener);
    }

    // Called from native code
    private static synchronized void onMessage(String event, String message) {
        // Holding the class lock keeps add and remove from changing the set mid-loop; listeners
        // run on whatever thread native code calls from.
        for (OnMessageListener listener : sListeners) {
            listener.onMessage(event, message);
        }
    }

    private static void migrateSettings(String previousSettings, String currentSettings) throws IOException {
        final File previousSettingsFile = new File(previousSettings);
        final File currentSettingsFile = new File(currentSettings);

        // Copies only when the new file is absent and the old one exists, so an existing new file
        // is never overwritten; with neither present nothing happens.
        if (currentSettingsFile.exists() || !previousSettingsFile.exists()) {
            return;
        }

        StremioUtils.writeFile(currentSettings, StremioUtils.readFile(new FileInputStream(previousSettingsFile)));
    }

    private static native int startNodeWithArguments(String[] arguments);
    public static native void dispatch(String event, String message);
}
