/*
 * Feeds a vertical list of group rows, each bound through RowViewHolder to one Group, and all
 * drawing item views from one shared pool. Each row's horizontal scroll position is stored by
 * group id. It is saved when a holder is rebound or recycled and restored when that group is bound
 * again, so a row keeps its place after scrolling off screen or moving. setGroups rebuilds the
 * whole list.
 */
package com.ralteno.recyclers.row;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableArray;
import com.ralteno.R;
import com.ralteno.recyclers.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RowAdapter extends RecyclerView.Adapter<RowViewHolder> {
    private final List<Group> mGroups = new ArrayList<>();
    /**
     * Entries are only ever added or overwritten, so a group that leaves and later returns with
     * the same id gets its old position back.
     */
    private final HashMap<String, Parcelable> mScrollStates = new HashMap<>();
    /**
     * One pool handed to every row, so item views scrolled out of one row can be reused by
     * another.
     */
    private final RecyclerView.RecycledViewPool mSharedPool = new RecyclerView.RecycledViewPool();
    private final RowItemOptionOnSelectListener mRowItemOptionOnSelectListener;

    public RowAdapter(RowItemOptionOnSelectListener rowItemOptionOnSelectListener) {
        mRowItemOptionOnSelectListener = rowItemOptionOnSelectListener;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new RowViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.groups_row, viewGroup, false), mRowItemOptionOnSelectListener);
    }

    @Override
    public void onBindViewHolder(RowViewHolder viewHolder, int position) {
        // Must run before bind: it stores the position of the group this holder showed last, and
        // bind then replaces that group.
        saveScrollState(viewHolder);
        final Group group = mGroups.get(position);
        viewHolder.bind(group, mSharedPool);
        final Parcelable scrollState = mScrollStates.get(group.id);
        if (scrollState != null) {
            viewHolder.onRestoreInstanceState(scrollState);
        } else {
            // A group not seen before starts at its first item.
            ((RecyclerView) viewHolder.itemView.findViewById(R.id.group_items)).scrollToPosition(0);
        }
    }

    @Override
    public void onViewRecycled(RowViewHolder viewHolder) {
        saveScrollState(viewHolder);
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    public void setGroups(ReadableArray groups) {
        // Example: going from 5 groups to 3 removes positions 3 and 4, then changes 0 to 2; going
        // from 2 to 4 inserts 2 and 3, then changes 0 and 1; equal counts insert nothing and
        // change every row.
        final int oldCount = mGroups.size();
        final int count = groups.size();
        mGroups.clear();
        for (int index = 0; index < count; index++) {
            mGroups.add(new Group(groups.getMap(index)));
        }
        if (count < oldCount) {
            notifyItemRangeRemoved(count, oldCount - count);
        } else {
            notifyItemRangeInserted(oldCount, count - oldCount);
        }
        notifyItemRangeChanged(0, Math.min(oldCount, count));
    }

    private void saveScrollState(RowViewHolder viewHolder) {
        final String groupId = viewHolder.getGroupId();
        if (groupId != null) {
            mScrollStates.put(groupId, viewHolder.onSaveInstanceState());
        }
    }
}
