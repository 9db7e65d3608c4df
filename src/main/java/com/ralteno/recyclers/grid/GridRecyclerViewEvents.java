/*
 * Holds the names of the grid view's item-selected and end-reached events, built once when the
 * class loads.
 */
package com.ralteno.recyclers.grid;

// Prefixed with the view's class name: "GridRecyclerViewonItemSelected".
public final class GridRecyclerViewEvents {
    public static final String ON_ITEM_SELECTED = GridRecyclerView.class.getSimpleName() + "onItemSelected";
    public static final String ON_END_REACHED = GridRecyclerView.class.getSimpleName() + "onEndReached";
}
