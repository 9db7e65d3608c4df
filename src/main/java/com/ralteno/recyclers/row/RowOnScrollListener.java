package com.ralteno.recyclers.row;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener added to every row. One instance serves all rows, so it keeps no state.
 */
final class RowOnScrollListener extends RecyclerView.OnScrollListener {
}
