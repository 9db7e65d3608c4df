// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's VLCVideoLayout, the
// view MediaPlayer.attachViews draws video into. Nothing is decoded, so it stays an empty frame.
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        super(context);
    }
}
