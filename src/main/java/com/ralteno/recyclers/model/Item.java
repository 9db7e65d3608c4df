/*
 * Copies one item map from JavaScript into final fields. The strings are read directly, while the
 * number and flag fields go through has, which treats an absent key and an explicit null the same
 * way.
 */
package com.ralteno.recyclers.model;

import com.facebook.react.bridge.ReadableMap;

// A missing string is null, a missing number 0 and a missing flag false.
public final class Item {
    public final String id;
    public final String type;
    public final String name;
    public final String title;
    public final String posterUrl;
    public final String posterShape;
    public final String layoutType;
    public final int progress;
    public final double duration;
    public final boolean isInCinema;

    public Item(ReadableMap item) {
        id = item.getString("id");
        type = item.getString("type");
        name = item.getString("name");
        title = item.getString("title");
        posterUrl = item.getString("posterUrl");
        posterShape = item.getString("posterShape");
        layoutType = item.getString("layoutType");
        progress = has(item, "progress") ? item.getInt("progress") : 0;
        duration = has(item, "duration") ? item.getDouble("duration") : 0;
        // The && short-circuits, so getBoolean runs only when the key holds a non-null value; both
        // {isInCinema: null} and a missing key give false.
        isInCinema = has(item, "isInCinema") && item.getBoolean("isInCinema");
    }

    private static boolean has(ReadableMap map, String key) {
        return map.hasKey(key) && !map.isNull(key);
    }
}
