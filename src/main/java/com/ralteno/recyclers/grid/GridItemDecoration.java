/*
 * Pads every grid cell equally on all four sides, so neighbouring cells sit twice the padding
 * apart.
 */
package com.ralteno.recyclers.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralteno.utils.StremioUtils;

final class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Computed once when the class loads and truncated to whole pixels: at density 1.5, 4dp gives
     * 6px.
     */
    private static final int SPACING = (int) StremioUtils.dpToPx(4);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(SPACING, SPACING, SPACING, SPACING);
    }
}
