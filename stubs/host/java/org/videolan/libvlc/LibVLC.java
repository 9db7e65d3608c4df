// The libvlc stand-in (host side, for tests and the start). It stands for org.videolan.libvlc of
// libvlc-all 3.6.0, whose LibVLC loads native libraries and ends the process in a JVM. No stream is
// read or decoded and nothing is sent over a network; what a source would hold is named by system
// properties:
//   libvlc.standin.renderers  renderers RendererDiscoverer finds, display names, comma separated
//   libvlc.standin.length     length in ms of every source that opens (default 0: unknown, as a
//                             live stream: not seekable, never ends by itself)
//   libvlc.standin.audio, libvlc.standin.spu  audio and subtitle track names, comma separated
// A source "can't be opened" when its URI has no scheme or is file:// naming no existing file; any
// other URI opens (MediaPlayer says what fires when). Time runs on SystemClock.uptimeMillis(), so a
// Robolectric test advances playback with shadowOf(getMainLooper()).idleFor(...). Calls are logged
// under the tag "VLC".
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.ArrayList;
import java.util.List;

public class LibVLC extends VLCObject<AbstractVLCEvent> implements ILibVLC {
    final Context mAppContext;
    final List<String> mOptions;

    public LibVLC(Context context, List<String> options) {
        super(null);
        mAppContext = context.getApplicationContext();
        mOptions = new ArrayList<>(options);
    }

    @Override
    public Context getAppContext() {
        return mAppContext;
    }

    @Override
    protected void onReleaseNative() {
    }
}
