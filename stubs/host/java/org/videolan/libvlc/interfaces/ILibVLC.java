// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's ILibVLC, the type
// Media, MediaPlayer, RendererDiscoverer and Dialog take their LibVLC as.
package org.videolan.libvlc.interfaces;

public interface ILibVLC {
}
