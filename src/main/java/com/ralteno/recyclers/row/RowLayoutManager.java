/*
 * A LinearLayoutManager whose orientation and direction are both picked by the caller; it adds
 * nothing else.
 */
package com.ralteno.recyclers.row;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

final class RowLayoutManager extends LinearLayoutManager {
    RowLayoutManager(Context context, int orientation, boolean reverse) {
        super(context, orientation, reverse);
    }
}
