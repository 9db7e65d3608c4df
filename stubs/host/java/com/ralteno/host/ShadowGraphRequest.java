package com.ralteno.host;

import com.facebook.GraphRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Facebook's Graph API service, which no run may reach: requests can't connect. */
@Implements(value = GraphRequest.class, isInAndroidSdk = false)
public class ShadowGraphRequest {
    @Implementation
    protected static HttpURLConnection createConnection(final URL url) throws IOException {
        // Every request fails here; GraphRequest would open an HTTP connection to the URL.
        throw new IOException("no network in this run: " + url.getHost());
    }
}
