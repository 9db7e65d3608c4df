// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's RendererItem, a device
// RendererDiscoverer found. Equal by name, as libvlc's; a discoverer hands out one instance per device.
package org.videolan.libvlc;

/**
 * Holds no native reference here, unlike libvlc's counted item, which needs release().
 */
public class RendererItem {
    public final String name;
    public final String displayName;

    RendererItem(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RendererItem && name.equals(((RendererItem) obj).name);
    }
}
