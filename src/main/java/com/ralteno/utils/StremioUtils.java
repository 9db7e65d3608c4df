package com.ralteno.utils;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import com.facebook.react.R;
import com.ralteno.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the modules and views: files and assets, sizes, view lookups and the in-app
 * server's addresses.
 */
public final class StremioUtils {
    /**
     * The in-app server's HTTP port; its captions route serves subtitles as shifted WebVTT.
     */
    public static final int SERVER_PORT = 11470;
    private static final String CAPTIONS_PATH = "/captions";
    private static final String CAPTIONS_FILE_NAME = "captions.vtt";

    private StremioUtils() {
    }

    /**
     * Returns the asset's text, or null when it can't be read.
     */
    public static String readAssetFile(Context context, String fileName) {
        try {
            return readFile(context.getAssets().open(fileName));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readFile(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes the text as UTF-8, creating the missing parent folders.
     */
    public static void writeFile(String path, String content) throws IOException {
        final File file = new File(path);
        final File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Could not create " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, MainApplication.getAppResources().getDisplayMetrics());
    }

    /**
     * The nearest ancestor of the given class, or null.
     */
    public static View findParentOfClass(View view, Class<?> parentClass) {
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parentClass.isInstance(parent)) {
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * The nativeID that React Native stored on the view, or null.
     */
    public static String getNativeId(View view) {
        final Object nativeId = view.getTag(R.id.view_tag_native_id);
        return nativeId instanceof String ? (String) nativeId : null;
    }

    /**
     * This device's Wi-Fi IPv4 address, through which a cast device reaches the in-app server.
     */
    @SuppressWarnings("deprecation")
    public static String getIpAddress() {
        final WifiManager wifiManager = (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * The in-app server's URL that serves the subtitles at captionsUrl as WebVTT, shifted by offset
     * milliseconds.
     */
    public static String getProxyCaptionsUrl(String ipAddress, String captionsUrl, long offset) {
        return new Uri.Builder()
                .scheme("http")
                .encodedAuthority(ipAddress + ":" + SERVER_PORT)
                .path(CAPTIONS_PATH)
                .appendQueryParameter("from", captionsUrl)
                .appendQueryParameter("offset", String.valueOf(offset))
                .build()
                .toString();
    }

    /**
     * Downloads the URL into the app's cache folder and returns the file's path.
     */
    public static String saveCaptionsToFile(String url) throws IOException {
        final File file = new File(MainApplication.getAppContext().getCacheDir(), CAPTIONS_FILE_NAME);
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
        } finally {
            connection.disconnect();
        }
        return file.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
