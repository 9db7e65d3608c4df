package com.ralteno.recyclers.row;

/**
 * Told when an option of an item card is picked in the row of the given group.
 */
public interface RowItemOptionOnSelectListener {
    void onOptionSelected(String groupId, String itemId, int option);
}
