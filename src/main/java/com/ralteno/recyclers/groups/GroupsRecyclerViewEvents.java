package com.ralteno.recyclers.groups;

/**
 * Names of the groups list's direct events, sent under its parent's id. Each gets the view's class
 * name as a prefix: ON_OPTION_SELECTED is "GroupsRecyclerViewonOptionSelected".
 */
public final class GroupsRecyclerViewEvents {
    private static final String EVENT_NAME_PREFIX = GroupsRecyclerView.class.getSimpleName();

    /**
     * Payload: {groupId, itemId, optionId}.
     */
    public static final String ON_OPTION_SELECTED = getFullEventName("onOptionSelected");

    private GroupsRecyclerViewEvents() {
    }

    private static String getFullEventName(String eventName) {
        return EVENT_NAME_PREFIX + eventName;
    }
}
