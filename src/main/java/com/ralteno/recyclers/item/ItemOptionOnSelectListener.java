/*
 * Callback that tells which option was picked for which item.
 */
package com.ralteno.recyclers.item;

// option: 1 = play, 2 = dismiss, 3 = details.
public interface ItemOptionOnSelectListener {
    void onOptionSelected(String itemId, int option);
}
