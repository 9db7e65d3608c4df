/*
 * Static helpers used by the native views. They read and write UTF-8 text from files and assets,
 * download subtitles into the cache and convert dp to pixels. They also walk up the view tree,
 * read React Native view tags and typed map fields, and build the in-app server's captions URL
 * from the device's Wi-Fi address. dpToPx, getIpAddress and saveCaptionsToFile depend on
 * MainApplication's static accessors.
 */
package com.ralteno.utils;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import com.facebook.react.R;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.ralteno.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class StremioUtils {
    private StremioUtils() {
    }

    /**
     * Returns null instead of throwing when opening or reading the asset fails.
     */
    public static String readAssetFile(Context context, String fileName) {
        try {
            return readFile(context.getAssets().open(fileName));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFile(InputStream inputStream) throws IOException {
        // Closes the caller's stream even when reading fails.
        try (InputStream in = inputStream) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // All bytes are gathered before decoding, so a multi-byte character split across two
            // buffer reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    // The new settings folder does not exist before the server first runs.
    public static void writeFile(String path, String content) throws IOException {
        final File file = new File(path);
        // Its result is ignored; if the folder cannot be made, the FileOutputStream below throws
        // instead.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, MainApplication.getAppResources().getDisplayMetrics());
    }

    public static View findParentOfClass(View view, Class<?> parentClass) {
        ViewParent parent = view.getParent();
        // Stops at the first ancestor that is not a View, such as the window root, and then
        // returns null.
        while (parent instanceof View) {
            // isInstance matches subclasses too, so the nearest ancestor of that class or any
            // subclass is returned.
            if (parentClass.isInstance(parent)) {
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public static String getNativeId(View view) {
        final Object nativeId = view.getTag(R.id.view_tag_native_id);
        return nativeId instanceof String ? (String) nativeId : null;
    }

    // A cast device reaches the in-app server through this Wi-Fi address.
    @SuppressWarnings("deprecation")
    public static String getIpAddress() {
        final WifiManager wifiManager = (WifiManager) MainApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    // The subtitles at captionsUrl as WebVTT shifted by offset ms, served by the in-app server (server.js).
    public static String getProxyCaptionsUrl(String ipAddress, String captionsUrl, long offset) {
        // Uri.encode escapes the captions URL's own ? and & so they stay inside the from
        // parameter; the offset is written as a plain decimal, for example -1500.
        return "http://" + ipAddress + ":11470/captions?from=" + Uri.encode(captionsUrl) + "&offset=" + offset;
    }

    public static String saveCaptionsToFile(String url) throws IOException {
        // One fixed cache file, so each download overwrites the previous one.
        final File file = new File(MainApplication.getAppContext().getCacheDir(), "captions.vtt");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        return file.getAbsolutePath();
    }

    // True when the map holds a value of that type under the key (a prop's field sent by JavaScript).
    public static boolean hasValue(ReadableMap map, String key, ReadableType type) {
        // A key holding null has type Null, so it counts as absent for every other type.
        return map.hasKey(key) && map.getType(key) == type;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
