package com.ralteno.recyclers.groups;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Stacks the rows of the groups list vertically.
 */
final class GroupsRecyclerViewLayoutManager extends LinearLayoutManager {
    GroupsRecyclerViewLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
