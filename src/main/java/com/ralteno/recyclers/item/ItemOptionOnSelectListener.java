package com.ralteno.recyclers.item;

/**
 * Told when an option of an item card is picked: 1 = play, 2 = dismiss, 3 = details.
 */
public interface ItemOptionOnSelectListener {
    void onOptionSelected(String itemId, int option);
}
