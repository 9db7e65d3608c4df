// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's IMedia (always a Media here).
package org.videolan.libvlc.interfaces;

public interface IMedia {
}
