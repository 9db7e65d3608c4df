package com.ralteno.recyclers.row;

import androidx.recyclerview.widget.RecyclerView;

// Shared by all rows, so stateless.
final class RowOnScrollListener extends RecyclerView.OnScrollListener {
}
