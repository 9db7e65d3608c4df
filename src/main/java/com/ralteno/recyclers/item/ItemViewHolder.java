/*
 * Base holder that every item card extends; the adapter calls bind with the item and the option
 * listener each time it shows a card.
 */
package com.ralteno.recyclers.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralteno.recyclers.model.Item;

abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    ItemViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(Item item, ItemOptionOnSelectListener itemOptionOnSelectListener);
}
