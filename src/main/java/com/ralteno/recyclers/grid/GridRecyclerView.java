/*
 * Shows a grid list built from JavaScript arrays of item maps, with five columns when the view is
 * wider than tall and three otherwise. Option selections and reaching near the end of the scroll
 * are sent to JavaScript as events targeted at the parent view's id, so the view must have a
 * parent when they fire. The column count is rechecked on each changed layout, and the layout
 * runnable is posted after every item update and layout request.
 */
package com.ralteno.recyclers.grid;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ralteno.recyclers.NoAnimator;
import com.ralteno.recyclers.item.ItemAdapter;
import com.ralteno.recyclers.item.ItemOptionOnSelectListener;
import com.ralteno.recyclers.model.Item;
import com.ralteno.utils.ReactLayoutRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridRecyclerView extends RecyclerView {
    private static final int PORTRAIT_SPAN_COUNT = 3;
    private static final int LANDSCAPE_SPAN_COUNT = 5;
    /**
     * Slack measured in the units returned by computeVerticalScrollOffset and
     * computeVerticalScrollRange.
     */
    private static final int END_REACHED_THRESHOLD = 200;
    private final ItemOptionOnSelectListener mItemOptionOnSelectListener = new ItemOptionOnSelectListener() {
        @Override
        public void onOptionSelected(final String itemId, final int itemIndex) {
            final WritableMap event = Arguments.createMap();
            event.putString("itemId", itemId);
            // The event targets the parent's id, not this view's, and carries only the item id.
            mEventEmitter.receiveEvent(((View)getParent()).getId(), GridRecyclerViewEvents.ON_ITEM_SELECTED, event);
        }
    };
    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            final int viewHeight = recyclerView.getHeight();
            final int scrollPosition = recyclerView.computeVerticalScrollOffset();
            final int scrollRange = recyclerView.computeVerticalScrollRange();
            // With height 1000, offset 1800 and range 3000, 1000 + 1800 + 200 = 3000 reaches the
            // range and counts as the end; at offset 1799 the sum is 2999 and the flag resets.
            if (viewHeight + scrollPosition + END_REACHED_THRESHOLD >= scrollRange) {
                // The flag makes the event fire once per arrival; it is cleared only after
                // scrolling back outside the threshold.
                if (!mEndReached) {
                    mEndReached = true;
                    mEventEmitter.receiveEvent(((View)getParent()).getId(), GridRecyclerViewEvents.ON_END_REACHED, null);
                }
            } else {
                mEndReached = false;
            }
        }
    };
    private final Runnable mLayoutRunnable = new ReactLayoutRunnable(this);
    private final HashMap<String, String> mLabels = new HashMap<>();
    private final RCTEventEmitter mEventEmitter;
    private final ItemAdapter mItemAdapter;
    private boolean mEndReached;


    public GridRecyclerView(final ThemedReactContext context) {
        super(context);
        mEventEmitter = context.getJSModule(RCTEventEmitter.class);
        mItemAdapter = new ItemAdapter(mItemOptionOnSelectListener);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setNestedScrollingEnabled(false);
        setHasFixedSize(true);
        setDrawingCacheEnabled(false);
        setItemAnimator(new NoAnimator());
        addItemDecoration(new GridItemDecoration());
        setAdapter(mItemAdapter);
        setFocusable(false);
        setFocusableInTouchMode(false);
        addOnScrollListener(mOnScrollListener);
    }

    public void setItems(final ReadableArray items) {
        // Focus is allowed only when there is at least one item, so an empty grid cannot take
        // focus.
        setFocusable(items.size() != 0);
        setFocusableInTouchMode(items.size() != 0);
        final List<Item> itemsList = new ArrayList<>(items.size());
        for (int index = 0; index < items.size(); index++) {
            itemsList.add(index, new Item(items.getMap(index)));
        }
        mItemAdapter.setItems(itemsList);
        post(mLayoutRunnable);
    }

    public void setLabels(final ReadableMap labels) {
        // Only the IN_THEATER entry is copied; any other keys in the map are ignored.
        mLabels.put("IN_THEATER", labels.getString("IN_THEATER"));
    }

    public String getLabel(final String label) {
        // Returns null for any label that has not been set.
        return mLabels.get(label);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // The column count is recomputed only when the bounds change; orientation is judged by
        // comparing width with height.
        if (changed) {
            final int spanCount = getWidth() > getHeight() ? LANDSCAPE_SPAN_COUNT : PORTRAIT_SPAN_COUNT;
            // The cast relies on this view being the one that installs its layout manager, which
            // happens on the first changed layout.
            final GridRecyclerViewLayoutManager layoutManager = (GridRecyclerViewLayoutManager) getLayoutManager();
            if (layoutManager == null) {
                setLayoutManager(new GridRecyclerViewLayoutManager(getContext(), spanCount));
            } else {
                layoutManager.setSpanCount(spanCount);
            }
            // All items are rebound so that they pick up the new span count.
            mItemAdapter.notifyItemRangeChanged(0, mItemAdapter.getItemCount());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // The layout runnable is posted again after every layout request, including those made
        // inside RecyclerView.
        post(mLayoutRunnable);
    }
}
