/*
 * Registers a grid under the name RCTGridRecyclerView, but the view React holds is a FrameLayout
 * wrapping it. Props reach the grid through the container's first child, and the grid's
 * item-selected and end-reached events are exported as direct events.
 */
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
 * The React view is a container holding the grid, which sends its events under the container's id.
 */
final class GridRecyclerViewManager extends SimpleViewManager<FrameLayout> {
    private static final String REACT_CLASS = "RCT" + GridRecyclerView.class.getSimpleName();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        final FrameLayout container = new FrameLayout(reactContext);
        // The grid must stay child 0, because the prop setters find it by that index and cast it.
        container.addView(new GridRecyclerView(reactContext));
        return container;
    }

    /**
     * Passed straight to the grid, including a null when React clears the prop.
     */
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
        // Each event name doubles as its JS registration name.
        return MapBuilder.<String, Object>of(
                GridRecyclerViewEvents.ON_ITEM_SELECTED, MapBuilder.of("registrationName", GridRecyclerViewEvents.ON_ITEM_SELECTED),
                GridRecyclerViewEvents.ON_END_REACHED, MapBuilder.of("registrationName", GridRecyclerViewEvents.ON_END_REACHED)
        );
    }
}
