// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's Media. It keeps the URI
// and the options, which MediaPlayer reads when it opens the media; nothing is decoded.
package org.videolan.libvlc;

import android.net.Uri;
import android.util.Log;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;

public class Media extends VLCObject<AbstractVLCEvent> implements IMedia {
    final Uri mUri;
    private final List<String> mOptions = new ArrayList<>();

    public Media(ILibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public void addOption(String option) {
        Log.d("VLC", "media " + mUri + " option " + option);
        mOptions.add(option);
    }

    /**
     * Adds no option here, where libvlc's adds codec options that turn hardware decoding on or off
     * for this media.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    // The value of the last ":name=value" option, or null.
    String option(String name) {
        String value = null;
        for (String option : mOptions) {
            if (option.startsWith(":" + name + "=")) value = option.substring(name.length() + 2);
        }
        return value;
    }
}
