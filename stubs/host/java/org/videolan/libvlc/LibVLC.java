// The libvlc stand-in (host side, for tests and the start) for libvlc-all 3.6.0's org.videolan.libvlc,
// whose LibVLC ends a JVM. Nothing is read or decoded; system properties name what a source holds:
//   libvlc.standin.renderers  display names of the renderers found, comma separated
//   libvlc.standin.length     ms of every source that opens (default 0: unknown, as live: not seekable)
//   libvlc.standin.audio, libvlc.standin.spu  audio and subtitle track names, comma separated
// A source "can't be opened" when its URI has no scheme or is file:// naming no file. Time runs on
// SystemClock.uptimeMillis() (a test idles the main looper). Some calls are logged under tag "VLC".
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.List;

public class LibVLC implements ILibVLC {
    public LibVLC(Context context, List<String> options) {
    }
}
