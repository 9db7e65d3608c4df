/*
 * Holds the one event name the groups view uses when an item option is chosen.
 */
package com.ralteno.recyclers.groups;

// Prefixed with the view's class name: "GroupsRecyclerViewonOptionSelected".
public final class GroupsRecyclerViewEvents {
    public static final String ON_OPTION_SELECTED = GroupsRecyclerView.class.getSimpleName() + "onOptionSelected";
}
