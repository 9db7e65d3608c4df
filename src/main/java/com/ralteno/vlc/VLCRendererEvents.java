package com.ralteno.vlc;

final class VLCRendererEvents {
    /**
     * Every event name gets the module name as a prefix: ON_RENDERERS_CHANGED is
     * "VLCRendererModuleonRenderersChanged".
     */
    private static final String EVENT_NAME_PREFIX = VLCRendererModule.class.getSimpleName();

    static final String ON_RENDERERS_CHANGED = getFullEventName("onRenderersChanged");
    static final String ON_RENDERERS_CHANGED_RENDERERS_PROP = "renderers";

    private static String getFullEventName(String eventName) {
        return EVENT_NAME_PREFIX + eventName;
    }
}
