/*
 * Spaces the items of a row horizontally only, with a fixed dp margin on the left and right and
 * none above or below.
 */
package com.ralteno.recyclers.row;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralteno.utils.StremioUtils;

final class RowItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SPACING = (int) StremioUtils.dpToPx(4);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(SPACING, 0, SPACING, 0);
    }
}
