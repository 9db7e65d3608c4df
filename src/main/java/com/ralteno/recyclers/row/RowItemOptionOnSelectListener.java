/*
 * Row-level callback that also names the group of the chosen item.
 */
package com.ralteno.recyclers.row;

public interface RowItemOptionOnSelectListener {
    void onOptionSelected(String groupId, String itemId, int option);
}
