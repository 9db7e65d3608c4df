/*
 * Builds the VLC bridge pieces: one renderer module and one video view manager each time React
 * Native asks. Both get the same lazily created LibVLC and the same selected-renderer field, so a
 * renderer picked from JavaScript reaches every player view. The options, key listener and
 * callback manager come in through the constructor; only the manager uses the last two.
 */
package com.ralteno.vlc;

import android.app.Application;
import android.view.View;

import androidx.databinding.ObservableField;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ralteno.vlc.video.VLCVideoCallbackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.RendererItem;

// The player view and the renderer choice share one LibVLC, made on first use, and the renderer field
// shared with VLCCastPackage.
public final class VLCPackage implements ReactPackage {
    private final Application mApplication;
    private final ArrayList<String> mOptions;
    private final View.OnKeyListener mOnKeyListener;
    private final VLCVideoCallbackManager mCallbackManager;
    private final ObservableField<RendererItem> mSelectedRenderer;

    /**
     * Written only inside getLibVLC, while holding the package's lock.
     */
    private LibVLC mLibVLC;

    public VLCPackage(Application application, ArrayList<String> options, View.OnKeyListener onKeyListener,
                      VLCVideoCallbackManager callbackManager, ObservableField<RendererItem> selectedRenderer) {
        mApplication = application;
        mOptions = options;
        mOnKeyListener = onKeyListener;
        mCallbackManager = callbackManager;
        mSelectedRenderer = selectedRenderer;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new VLCRendererModule(reactContext, getLibVLC(), mSelectedRenderer));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(
                new VLCVideoViewManager(getLibVLC(), mOnKeyListener, mCallbackManager, mSelectedRenderer)
        );
    }

    /**
     * synchronized so that two first calls cannot each build a LibVLC. Whichever factory method
     * runs first creates the instance, and every later call, including after a new React context,
     * returns that same one.
     */
    private synchronized LibVLC getLibVLC() {
        if (mLibVLC == null) {
            mLibVLC = new LibVLC(mApplication, mOptions);
        }

        return mLibVLC;
    }
}
