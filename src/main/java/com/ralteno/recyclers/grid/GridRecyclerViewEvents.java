package com.ralteno.recyclers.grid;

/**
 * Names of the grid's direct events, sent under its parent's id. Each gets the view's class name
 * as a prefix: ON_ITEM_SELECTED is "GridRecyclerViewonItemSelected".
 */
public final class GridRecyclerViewEvents {
    private static final String EVENT_NAME_PREFIX = GridRecyclerView.class.getSimpleName();

    /**
     * Payload: {itemId}.
     */
    public static final String ON_ITEM_SELECTED = getFullEventName("onItemSelected");
    /**
     * No payload.
     */
    public static final String ON_END_REACHED = getFullEventName("onEndReached");

    private GridRecyclerViewEvents() {
    }

    private static String getFullEventName(String eventName) {
        return EVENT_NAME_PREFIX + eventName;
    }
}
