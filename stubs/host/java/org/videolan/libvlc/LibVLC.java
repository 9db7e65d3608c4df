// The libvlc stand-in (host side, for tests and the start) for libvlc-all 3.6.0, whose LibVLC ends a JVM.
// Nothing is decoded; system properties libvlc.standin.X say what there is: renderers (names found),
// length (ms of every source; 0, the default, is live: not seekable), audio and spu (track names),
// lists comma separated. A URI without scheme, or file:// naming no file, can't be opened. Time runs
// on SystemClock.uptimeMillis() (a test idles the main looper). Some calls log under tag "VLC".
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.List;

public class LibVLC implements ILibVLC {
    /**
     * The options are ignored here, where libvlc's constructor passes them to the native instance
     * it creates.
     */
    public LibVLC(Context context, List<String> options) {
    }
}
