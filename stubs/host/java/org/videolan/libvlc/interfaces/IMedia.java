// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's IMedia, the type
// MediaPlayer takes and gives its media as.
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    Uri getUri();

    void addOption(String option);

    void setHWDecoderEnabled(boolean enabled, boolean force);

    boolean retain();

    void release();

    boolean isReleased();
}
