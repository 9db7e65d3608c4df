// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's base of every event.
package org.videolan.libvlc.interfaces;

public abstract class AbstractVLCEvent {
    public final int type;
    /**
     * Only arg1 and argf1 here; libvlc's event also carries arg2, argf2 and args1.
     */
    protected final long arg1;
    protected final float argf1;

    protected AbstractVLCEvent(int type, long arg1, float argf1) {
        this.type = type;
        this.arg1 = arg1;
        this.argf1 = argf1;
    }

    public interface Listener<T extends AbstractVLCEvent> {
        void onEvent(T event);
    }
}
