/*
 * Lays group rows out in a single vertical, top-to-bottom list, fixed at construction.
 */
package com.ralteno.recyclers.groups;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

final class GroupsRecyclerViewLayoutManager extends LinearLayoutManager {
    GroupsRecyclerViewLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
