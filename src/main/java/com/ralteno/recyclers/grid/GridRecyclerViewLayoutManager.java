package com.ralteno.recyclers.grid;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Vertical grid whose span count the grid view sets from its shape.
 */
final class GridRecyclerViewLayoutManager extends GridLayoutManager {
    GridRecyclerViewLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
