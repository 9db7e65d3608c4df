package com.ralteno.recyclers.row;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays out the items of one row; each row has its own, so its scroll state can be saved.
 */
final class RowLayoutManager extends LinearLayoutManager {
    RowLayoutManager(Context context, int orientation, boolean reverse) {
        super(context, orientation, reverse);
    }
}
