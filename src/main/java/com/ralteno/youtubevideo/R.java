package com.ralteno.youtubevideo;

/**
 * Identificadores de recursos del módulo.
 */
public final class R {

    private R() {}

    public static final class raw {
        /** Recurso res/raw/youtube_iframe. */
        public static final int youtube_iframe = 0x7f0e0036;
        private raw() {}
    }
}
