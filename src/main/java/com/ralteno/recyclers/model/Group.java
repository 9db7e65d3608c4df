/*
 * Copies one group map sent from JavaScript into final fields. Each entry of its items array
 * becomes an Item, kept in the array's order.
 */
package com.ralteno.recyclers.model;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

public final class Group {
    public final String id;
    public final String title;
    public final List<Item> items;

    public Group(ReadableMap group) {
        id = group.getString("id");
        title = group.getString("title");
        final ReadableArray items = group.getArray("items");
        this.items = new ArrayList<>(items.size());
        for (int index = 0; index < items.size(); index++) {
            this.items.add(new Item(items.getMap(index)));
        }
    }
}
