/*
 * Shows one row of a vertical list: a group title above a horizontal inner RecyclerView of that
 * group's items. The constructor wires the inner list once, and bind swaps in each group's data as
 * the holder is recycled. The group id is kept as a tag on the row view, so item option selections
 * are reported with the group the row shows at selection time. Save and restore pass through the
 * inner layout manager so a row's horizontal scroll position can be kept.
 */
package com.ralteno.recyclers.row;

import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralteno.R;
import com.ralteno.recyclers.item.ItemAdapter;
import com.ralteno.recyclers.item.ItemOptionOnSelectListener;
import com.ralteno.recyclers.model.Group;

final class RowViewHolder extends RecyclerView.ViewHolder {
    /**
     * One decoration and one scroll listener instance are shared by the inner lists of every row
     * rather than created per holder.
     */
    private static final RowItemDecoration sRowItemDecoration = new RowItemDecoration();
    private static final RowOnScrollListener sRowOnScrollListener = new RowOnScrollListener();

    private final TextView mTitleView;
    private final RecyclerView mItemsRecyclerView;
    private final RowItemOptionOnSelectListener mRowItemOptionOnSelectListener;
    private final ItemAdapter mItemAdapter;
    private final RowLayoutManager mRowLayoutManager;

    RowViewHolder(View itemView, RowItemOptionOnSelectListener rowItemOptionOnSelectListener) {
        super(itemView);

        mTitleView = itemView.findViewById(R.id.group_title);
        mItemsRecyclerView = itemView.findViewById(R.id.group_items);
        mRowItemOptionOnSelectListener = rowItemOptionOnSelectListener;
        // The field mItemOptionOnSelectListener, though declared below, is set by its initializer
        // before this constructor body runs, so the adapter gets a non-null listener.
        mItemAdapter = new ItemAdapter(mItemOptionOnSelectListener);
        mRowLayoutManager = new RowLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);

        // The inner list keeps its own size when the adapter's content changes, and does not take
        // part in nested scrolling with the outer list.
        mItemsRecyclerView.setHasFixedSize(true);
        mItemsRecyclerView.setDrawingCacheEnabled(false);
        mItemsRecyclerView.setNestedScrollingEnabled(false);
        mItemsRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mItemsRecyclerView.setAdapter(mItemAdapter);
        mItemsRecyclerView.setLayoutManager(mRowLayoutManager);
        mItemsRecyclerView.addItemDecoration(sRowItemDecoration);
        mItemsRecyclerView.addOnScrollListener(sRowOnScrollListener);
    }

    public void bind(Group group, RecyclerView.RecycledViewPool sharedPool) {
        // The id goes in a tag rather than a field so getGroupId and the selection callback both
        // read whichever group was bound last.
        itemView.setTag(R.id.group_row_tag_id, group.id);
        mTitleView.setText(group.title);
        // Sharing one pool lets the inner lists of different rows reuse each other's item views.
        mItemsRecyclerView.setRecycledViewPool(sharedPool);
        mItemAdapter.setItems(group.items);
    }

    public String getGroupId() {
        // Returns null before the first bind; the cast relies on bind having stored a String.
        return (String) itemView.getTag(R.id.group_row_tag_id);
    }

    /**
     * Returns the inner layout manager's state, which carries its scroll position, for a caller to
     * pass back to onRestoreInstanceState.
     */
    public Parcelable onSaveInstanceState() {
        return mRowLayoutManager.onSaveInstanceState();
    }

    public void onRestoreInstanceState(Parcelable parcelable) {
        mRowLayoutManager.onRestoreInstanceState(parcelable);
    }

    private final ItemOptionOnSelectListener mItemOptionOnSelectListener = new ItemOptionOnSelectListener() {
        @Override
        public void onOptionSelected(String itemId, int optionId) {
            // Read at selection time, not captured at bind, so a rebound holder reports its
            // current group.
            final String groupId = (String) itemView.getTag(R.id.group_row_tag_id);
            mRowItemOptionOnSelectListener.onOptionSelected(groupId, itemId, optionId);
        }
    };
}
