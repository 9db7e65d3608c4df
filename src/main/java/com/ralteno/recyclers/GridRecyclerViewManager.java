package com.ralteno.recyclers;

import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ralteno.recyclers.grid.GridRecyclerView;
import com.ralteno.recyclers.grid.GridRecyclerViewEvents;

import java.util.Map;

/**
 * Exposes the grid as "RCTGridRecyclerView". The React view is a container that fills its only
 * child, the grid, which sends its events under the container's id; props go to the grid.
 */
final class GridRecyclerViewManager extends SimpleViewManager<FrameLayout> {
    private static final String REACT_CLASS = "RCT" + GridRecyclerView.class.getSimpleName();
    private static final String REACT_REGISTRATION_NAME = "registrationName";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        final FrameLayout container = new FrameLayout(reactContext);
        container.addView(new GridRecyclerView(reactContext), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return container;
    }

    @ReactProp(name = "items")
    public void setItems(FrameLayout container, ReadableArray items) {
        ((GridRecyclerView) container.getChildAt(0)).setItems(items);
    }

    @ReactProp(name = "labels")
    public void setLabels(FrameLayout container, ReadableMap labels) {
        ((GridRecyclerView) container.getChildAt(0)).setLabels(labels);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>of(
                GridRecyclerViewEvents.ON_ITEM_SELECTED, MapBuilder.of(REACT_REGISTRATION_NAME, GridRecyclerViewEvents.ON_ITEM_SELECTED),
                GridRecyclerViewEvents.ON_END_REACHED, MapBuilder.of(REACT_REGISTRATION_NAME, GridRecyclerViewEvents.ON_END_REACHED)
        );
    }
}
