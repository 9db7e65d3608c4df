// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's Media. It keeps the URI,
// the options and the decoder choice; MediaPlayer reads them when it opens the media.
package org.videolan.libvlc;

import android.net.Uri;
import android.util.Log;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;

public class Media extends VLCObject<AbstractVLCEvent> implements IMedia {
    private final Uri mUri;
    final List<String> mOptions = new ArrayList<>();
    boolean mHWDecoderEnabled = true;
    boolean mHWDecoderForced;

    public Media(ILibVLC libVLC, Uri uri) {
        super(libVLC);
        mUri = uri;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void addOption(String option) {
        Log.d("VLC", "media " + mUri + " option " + option);
        mOptions.add(option);
    }

    @Override
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        Log.d("VLC", "media " + mUri + " hardware decoder " + enabled + (force ? " forced" : ""));
        mHWDecoderEnabled = enabled;
        mHWDecoderForced = force;
    }

    // The value of the last ":name=value" option, or null.
    String option(String name) {
        String value = null;
        for (String option : mOptions) {
            if (option.startsWith(":" + name + "=")) value = option.substring(name.length() + 2);
        }
        return value;
    }

    @Override
    protected void onReleaseNative() {
    }
}
