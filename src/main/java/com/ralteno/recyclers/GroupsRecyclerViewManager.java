/*
 * Registers a grouped list under the name RCTGroupsRecyclerView, but the view React holds is a
 * FrameLayout wrapping it. Props reach the list through the container's first child, and its
 * option-selected event is exported as a direct event.
 */
package com.ralteno.recyclers;

import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ralteno.recyclers.groups.GroupsRecyclerView;
import com.ralteno.recyclers.groups.GroupsRecyclerViewEvents;

import java.util.Map;

/**
 * The React view is a container holding the list, which sends its events under the container's id.
 */
final class GroupsRecyclerViewManager extends SimpleViewManager<FrameLayout> {
    private static final String REACT_CLASS = "RCT" + GroupsRecyclerView.class.getSimpleName();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        final FrameLayout container = new FrameLayout(reactContext);
        // The list must stay child 0, because the prop setters find it by that index and cast it.
        container.addView(new GroupsRecyclerView(reactContext));
        return container;
    }

    /**
     * Passed straight to the list, including a null when React clears the prop.
     */
    @ReactProp(name = "groups")
    public void setGroups(FrameLayout container, ReadableArray groups) {
        ((GroupsRecyclerView) container.getChildAt(0)).setGroups(groups);
    }

    @ReactProp(name = "labels")
    public void setLabels(FrameLayout container, ReadableMap labels) {
        ((GroupsRecyclerView) container.getChildAt(0)).setLabels(labels);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Only one event is exported; the name doubles as its JS registration name.
        return MapBuilder.<String, Object>of(
                GroupsRecyclerViewEvents.ON_OPTION_SELECTED, MapBuilder.of("registrationName", GroupsRecyclerViewEvents.ON_OPTION_SELECTED)
        );
    }
}
