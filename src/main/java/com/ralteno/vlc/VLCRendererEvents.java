/*
 * Holds the name of the renderer-list event and the payload key under which the list of names is
 * sent.
 */
package com.ralteno.vlc;

// ON_RENDERERS_CHANGED is "VLCRendererModuleonRenderersChanged".
final class VLCRendererEvents {
    private static final String EVENT_NAME_PREFIX = VLCRendererModule.class.getSimpleName();

    static final String ON_RENDERERS_CHANGED = EVENT_NAME_PREFIX + "onRenderersChanged";
    static final String ON_RENDERERS_CHANGED_RENDERERS_PROP = "renderers";
}
