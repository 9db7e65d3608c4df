/*
 * Gives the chromecast code one place to fetch the shared CastContext through the application
 * context, turning any runtime failure into null.
 */
package com.ralteno.chromecast;

import com.google.android.gms.cast.framework.CastContext;
import com.ralteno.MainApplication;

public final class ChromecastUtils {
    private ChromecastUtils() {
    }

    // The shared CastContext (main thread only), or null where Google Play services can't give one.
    public static CastContext getCastContext() {
        try {
            return CastContext.getSharedInstance(MainApplication.getAppContext());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
