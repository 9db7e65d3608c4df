package com.ralteno.youtubevideo;

/**
 * Resource ids of this package.
 */
public final class R {

    private R() {}

    public static final class raw {
        /** Resource res/raw/youtube_iframe. */
        public static final int youtube_iframe = 0x7f0e0036;
        private raw() {}
    }
}
