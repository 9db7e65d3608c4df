package com.ralteno.recyclers.grid;

// Prefixed with the view's class name: "GridRecyclerViewonItemSelected".
public final class GridRecyclerViewEvents {
    private static final String EVENT_NAME_PREFIX = GridRecyclerView.class.getSimpleName();

    public static final String ON_ITEM_SELECTED = EVENT_NAME_PREFIX + "onItemSelected";
    public static final String ON_END_REACHED = EVENT_NAME_PREFIX + "onEndReached";

    private GridRecyclerViewEvents() {
    }
}
