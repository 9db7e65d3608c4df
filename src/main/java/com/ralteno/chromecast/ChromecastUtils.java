package com.ralteno.chromecast;

import com.google.android.gms.cast.framework.CastContext;
import com.ralteno.MainApplication;

/**
 * Access to the Cast framework's shared context for the application.
 */
public final class ChromecastUtils {
    private ChromecastUtils() {
    }

    /**
     * The shared CastContext, created on the first call. Must run on the main thread. Returns null
     * where Google Play services can't give one (a device without them), so callers go on
     * without casting.
     */
    public static CastContext getCastContext() {
        try {
            return CastContext.getSharedInstance(MainApplication.getAppContext());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
