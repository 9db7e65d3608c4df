// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's RendererDiscoverer. The
// devices found are the names in libvlc.standin.renderers: start() fires ItemAdded for each one not
// yet found; stop() fires ItemDeleted for all.
package org.videolan.libvlc;

import android.util.Log;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.ArrayList;
import java.util.List;

public class RendererDiscoverer extends VLCObject<RendererDiscoverer.Event> {
    private final String mName;
    private final List<RendererItem> mRenderers = new ArrayList<>();

    public RendererDiscoverer(ILibVLC libVLC, String name) {
        mName = name;
    }

    public synchronized boolean start() {
        if (isReleased()) return false;
        for (String name : System.getProperty("libvlc.standin.renderers", "").split(",")) {
            final RendererItem item = new RendererItem(name.trim(), name.trim());
            if (item.name.isEmpty() || mRenderers.contains(item)) continue;
            mRenderers.add(item);
            Log.d("VLC", mName + " found " + item.name);
            dispatchEvent(new Event(Event.ItemAdded, item));
        }
        return true;
    }

    public synchronized void stop() {
        for (RendererItem item : mRenderers) dispatchEvent(new Event(Event.ItemDeleted, item));
        mRenderers.clear();
    }

    public void setEventListener(EventListener listener) {
        super.setEventListener(listener);
    }

    // The one kind of renderer discovery libvlc has on Android: mDNS, which finds cast devices.
    public static Description[] list(ILibVLC libVLC) {
        return new Description[]{new Description("microdns_renderer")};
    }

    @Override
    protected void onReleaseNative() {
        stop();
    }

    /**
     * Holds only the name here; libvlc's Description also carries longName, a label for showing to
     * the user.
     */
    public static class Description {
        public final String name;

        private Description(String name) {
            this.name = name;
        }
    }

    public static class Event extends AbstractVLCEvent {
        public static final int ItemAdded = 1282;
        public static final int ItemDeleted = 1283;

        private final RendererItem item;

        protected Event(int type, RendererItem item) {
            super(type, 0, 0);
            this.item = item;
        }

        public RendererItem getItem() {
            return item;
        }
    }

    public interface EventListener extends AbstractVLCEvent.Listener<RendererDiscoverer.Event> {
    }
}
