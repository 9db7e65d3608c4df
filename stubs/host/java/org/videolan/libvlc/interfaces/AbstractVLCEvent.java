// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's base of every event.
package org.videolan.libvlc.interfaces;

public abstract class AbstractVLCEvent {
    public final int type;
    protected final long arg1;
    protected final float argf1;

    public AbstractVLCEvent(int type) {
        this(type, 0L);
    }

    public AbstractVLCEvent(int type, long arg1) {
        this.type = type;
        this.arg1 = arg1;
        this.argf1 = 0f;
    }

    public AbstractVLCEvent(int type, float argf1) {
        this.type = type;
        this.arg1 = 0L;
        this.argf1 = argf1;
    }

    public void release() {
    }

    public interface Listener<T extends AbstractVLCEvent> {
        void onEvent(T event);
    }
}
