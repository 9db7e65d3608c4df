/*
 * Hosts a React Native list of groups. The constructor wires a RowAdapter, a
 * GroupsRecyclerViewLayoutManager and the scrolling settings, and setGroups hands new data to the
 * adapter. An option chosen inside any row comes back through one shared listener, which the view
 * forwards to JavaScript as an event. Labels set from JavaScript are kept in a map that getLabel
 * reads by key. Each data change and each layout request posts the same ReactLayoutRunnable, which
 * is built around this view.
 */
package com.ralteno.recyclers.groups;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ralteno.recyclers.NoAnimator;
import com.ralteno.recyclers.row.RowAdapter;
import com.ralteno.recyclers.row.RowItemOptionOnSelectListener;
import com.ralteno.utils.ReactLayoutRunnable;

import java.util.HashMap;

public final class GroupsRecyclerView extends RecyclerView {
    private final RowAdapter mRowAdapter;
    private final RCTEventEmitter mEventEmitter;

    /**
     * This listener is created as a field initializer, so it exists before the constructor hands
     * it to RowAdapter. The event is addressed to the parent view's id, so this view must sit
     * inside a parent View whenever an option fires.
     */
    private final RowItemOptionOnSelectListener mRowItemOptionOnSelectListener = new RowItemOptionOnSelectListener() {
        @Override
        public void onOptionSelected(String groupId, String itemId, int option) {
            WritableMap event = Arguments.createMap();
            event.putString("groupId", groupId);
            event.putString("itemId", itemId);
            event.putInt("optionId", option);
            mEventEmitter.receiveEvent(((View) getParent()).getId(), GroupsRecyclerViewEvents.ON_OPTION_SELECTED, event);
        }
    };
    private final Runnable mLayoutRunnable = new ReactLayoutRunnable(this);

    private final HashMap<String, String> mLabels = new HashMap<>();

    public GroupsRecyclerView(ThemedReactContext themedReactContext) {
        super(themedReactContext);

        mEventEmitter = themedReactContext.getJSModule(RCTEventEmitter.class);
        mRowAdapter = new RowAdapter(mRowItemOptionOnSelectListener);

        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setNestedScrollingEnabled(true);
        setHasFixedSize(true);
        setDrawingCacheEnabled(false);
        setClipToPadding(false);
        // The bottom padding is 60 raw pixels, not dp. With clipping turned off, rows scroll
        // through it, which leaves that space below the last row.
        setPadding(0, 0, 0, 60);

        setItemAnimator(new NoAnimator());
        setLayoutManager(new GroupsRecyclerViewLayoutManager(themedReactContext));
        setAdapter(mRowAdapter);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public void setGroups(ReadableArray groups) {
        // An empty array leaves the view unfocusable in both modes, and any non-empty array makes
        // it focusable.
        setFocusable(groups.size() != 0);
        setFocusableInTouchMode(groups.size() != 0);
        mRowAdapter.setGroups(groups);
        post(mLayoutRunnable);
    }

    /**
     * Only these five keys are copied, and each replaces the value stored by any earlier call.
     */
    public void setLabels(ReadableMap labels) {
        mLabels.put("LIBRARY_RESUME_DISMISS", labels.getString("LIBRARY_RESUME_DISMISS"));
        mLabels.put("LIBRARY_RESUME", labels.getString("LIBRARY_RESUME"));
        mLabels.put("LIBRARY_DETAILS", labels.getString("LIBRARY_DETAILS"));
        mLabels.put("IN_THEATER", labels.getString("IN_THEATER"));
        mLabels.put("CTX_PLAY", labels.getString("CTX_PLAY"));
    }

    public String getLabel(String key) {
        return mLabels.get(key);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        post(mLayoutRunnable);
    }
}
