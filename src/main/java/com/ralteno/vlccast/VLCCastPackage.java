/*
 * Registers one view manager, VLCCastVideoViewManager, with React Native and no native modules.
 * The renderer holder given to the constructor is passed unchanged to that manager, so the host
 * and the views share one selected-renderer field.
 */
package com.ralteno.vlccast;

import androidx.databinding.ObservableField;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.RendererItem;

public final class VLCCastPackage implements ReactPackage {
    private final ObservableField<RendererItem> mSelectedRenderer;

    public VLCCastPackage(ObservableField<RendererItem> selectedRenderer) {
        mSelectedRenderer = selectedRenderer;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new manager is built on each call, but every one gets the same mSelectedRenderer.
        return Collections.singletonList(new VLCCastVideoViewManager(mSelectedRenderer));
    }
}
