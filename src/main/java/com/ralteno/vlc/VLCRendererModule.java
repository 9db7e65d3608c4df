/*
 * Native module that JavaScript reaches as VLCRendererModule. initialize starts one discoverer for
 * each discovery service LibVLC reports, and all of them share one event listener. Each renderer
 * found or lost updates mRenderers and sends the whole name list to JavaScript. JavaScript can
 * also fetch the names through a promise and choose one by name, which sets the shared field that
 * each attached VLCVideoView observes. The discoverers are released when the bridge instance is
 * destroyed.
 */
package com.ralteno.vlc;

import androidx.databinding.ObservableField;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;

// Discovers renderers, gives JavaScript their display names and puts the one it picks in the field the
// player and cast views share. The list and the field are touched only on the main thread.
final class VLCRendererModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = VLCRendererModule.class.getSimpleName();

    private final LibVLC mLibVLC;
    private final ObservableField<RendererItem> mSelectedRenderer;
    private final List<RendererDiscoverer> mDiscoverers = new ArrayList<>();
    /**
     * Kept in discovery order. displayName is the only key JavaScript sees, so when two renderers
     * share a name, selectRenderer picks the earlier one.
     */
    private final List<RendererItem> mRenderers = new ArrayList<>();

    private final RendererDiscoverer.EventListener mDiscovererEventListener = new RendererDiscoverer.EventListener() {
        @Override
        public void onEvent(RendererDiscoverer.Event event) {
            // ItemAdded or ItemDeleted, its only events
            if (event.type == RendererDiscoverer.Event.ItemAdded) mRenderers.add(event.getItem());
            else mRenderers.remove(event.getItem());

            // Sends the full current list rather than the change, so JavaScript can replace its
            // copy on every event.
            WritableMap renderersMap = Arguments.createMap();
            renderersMap.putArray(VLCRendererEvents.ON_RENDERERS_CHANGED_RENDERERS_PROP, getRendererNames());
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(VLCRendererEvents.ON_RENDERERS_CHANGED, renderersMap);
        }
    };

    VLCRendererModule(ReactApplicationContext reactContext, LibVLC libVLC, ObservableField<RendererItem> selectedRenderer) {
        super(reactContext);
        mLibVLC = libVLC;
        mSelectedRenderer = selectedRenderer;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exported so JavaScript can subscribe with the exact prefixed name instead of spelling it
        // out again.
        return MapBuilder.<String, Object>of("ON_RENDERERS_CHANGED", VLCRendererEvents.ON_RENDERERS_CHANGED);
    }

    @Override
    public void initialize() {
        super.initialize();

        // One discoverer per service: two services give two running discoverers feeding the same
        // list.
        for (RendererDiscoverer.Description description : RendererDiscoverer.list(mLibVLC)) {
            RendererDiscoverer discoverer = new RendererDiscoverer(mLibVLC, description.name);
            discoverer.setEventListener(mDiscovererEventListener);
            discoverer.start();
            mDiscoverers.add(discoverer);
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        for (RendererDiscoverer discoverer : mDiscoverers) {
            discoverer.release();
        }
        // Emptied so the list holds no discoverers that have already been released.
        mDiscoverers.clear();
    }

    @ReactMethod
    public void getRenderers(final Promise promise) {
        // Resolves later, on the UI thread, with the names known at that moment; this is an empty
        // array if nothing has been found yet.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promise.resolve(getRendererNames());
            }
        });
    }

    // null, or a name not found, clears the choice.
    @ReactMethod
    public void selectRenderer(final String name) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RendererItem selectedRenderer = null;
                for (RendererItem renderer : mRenderers) {
                    // The known name is the receiver and the argument is passed in, so a null
                    // argument never matches and nothing is called on null.
                    if (renderer.displayName.equals(name)) {
                        selectedRenderer = renderer;
                        break;
                    }
                }

                // ObservableField notifies observers only when the value changes, so choosing the
                // current renderer again does not restart playback in the player views.
                mSelectedRenderer.set(selectedRenderer);
            }
        });
    }

    private WritableArray getRendererNames() {
        WritableArray names = Arguments.createArray();
        for (RendererItem renderer : mRenderers) {
            names.pushString(renderer.displayName);
        }

        return names;
    }
}
