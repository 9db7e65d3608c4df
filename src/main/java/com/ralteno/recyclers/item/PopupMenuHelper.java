/*
 * Builds and shows the three-option popup for a card. The labels come from the enclosing
 * GroupsRecyclerView, and a pick reports the option id with the item id tagged on the anchor view.
 * The two public entry points differ only in the label key for the play entry.
 */
package com.ralteno.recyclers.item;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.ralteno.R;
import com.ralteno.recyclers.groups.GroupsRecyclerView;
import com.ralteno.utils.StremioUtils;

public class PopupMenuHelper {

    /**
     * The class has only static helpers, and the private constructor prevents instances.
     */
    private PopupMenuHelper() {}

    public static void showLibItemPopupMenu(ItemOptionOnSelectListener itemOptionOnSelectListener, View view) {
        showPopupMenu(itemOptionOnSelectListener, "LIBRARY_RESUME", view);
    }

    public static void showNotificationItemPopupMenu(ItemOptionOnSelectListener itemOptionOnSelectListener, View view) {
        showPopupMenu(itemOptionOnSelectListener, "CTX_PLAY", view);
    }

    private static void showPopupMenu(final ItemOptionOnSelectListener itemOptionOnSelectListener, String playLabel, final View view) {
        final GroupsRecyclerView groupsRecyclerView = (GroupsRecyclerView) StremioUtils.findParentOfClass(view, GroupsRecyclerView.class);
        // Without a GroupsRecyclerView ancestor there are no labels, so no popup is shown and
        // nothing is reported.
        if (groupsRecyclerView == null) {
            return;
        }
        final PopupMenu popup = new PopupMenu(view.getContext(), view);
        final Menu menu = popup.getMenu();
        // Option ids: 1 = play, 3 = details, 2 = dismiss
        menu.add(Menu.NONE, 1, Menu.NONE, groupsRecyclerView.getLabel(playLabel));
        menu.add(Menu.NONE, 3, Menu.NONE, groupsRecyclerView.getLabel("LIBRARY_DETAILS"));
        menu.add(Menu.NONE, 2, Menu.NONE, groupsRecyclerView.getLabel("LIBRARY_RESUME_DISMISS"));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The tag is read at selection time, so an anchor rebound while the popup is open
                // reports the newer id. The listener is called without a null check, and the shown
                // callers check it before showing the popup.
                final String itemId = (String) view.getTag(R.id.group_item_tag_id);
                itemOptionOnSelectListener.onOptionSelected(itemId, item.getItemId());
                return false;
            }
        });
        popup.show();
    }
}
