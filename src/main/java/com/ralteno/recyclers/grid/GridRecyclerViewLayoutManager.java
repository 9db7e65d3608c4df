/*
 * A plain GridLayoutManager that takes its span count from whoever creates it and adds no
 * behaviour.
 */
package com.ralteno.recyclers.grid;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

final class GridRecyclerViewLayoutManager extends GridLayoutManager {
    GridRecyclerViewLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
