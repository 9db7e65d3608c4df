/*
 * Exercises the grid and groups recycler views made by the first two RecyclerViewPackage managers,
 * each a RecyclerView inside a container. Helpers build item and group maps and mount a container
 * at 600 by 1000 px in a started activity. They also find cards by adapter position, click them,
 * open their popup menus and collect the payloads sent to JavaScript. The grid test checks card
 * kinds and heights, labels, selections, end-reached events and the span count after a resize. The
 * groups test checks titles, option events and row scroll after the groups prop is reordered.
 */
package com.ralteno.recyclers;

import static com.ralteno.recyclers.grid.GridRecyclerViewEvents.*;
import static com.ralteno.recyclers.groups.GroupsRecyclerViewEvents.ON_OPTION_SELECTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.*;

import com.facebook.drawee.view.DraweeView;
import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.facebook.react.uimanager.ViewManager;
import com.ralteno.*;
import com.ralteno.host.JsEvents;
import com.ralteno.utils.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecyclersTest {
    /**
     * Advances 100 ms of main-looper time rather than only running due tasks, so delayed posts
     * such as layout or popup work also run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Every item is an in-cinema movie whose name equals its id; layoutType and posterShape choose
     * the card.
     */
    private static JavaOnlyMap item(String id, String layoutType, String posterShape) {
        return JavaOnlyMap.of("id", id, "type", "movie", "name", id, "layoutType", layoutType, "posterShape", posterShape, "isInCinema", true);
    }

    /**
     * Item ids are the group id plus the index, so group("m", 3) holds m0, m1 and m2.
     */
    private static JavaOnlyMap group(String id, int count) {
        JavaOnlyArray items = new JavaOnlyArray();
        for (int i = 0; i < count; i++) items.pushMap(item(id + i, "metadata", "poster"));
        return JavaOnlyMap.of("id", id, "title", id, "items", items);
    }

    /**
     * Index 0 is the grid manager and index 1 the groups manager; no context is passed.
     */
    private static ViewManager manager(int index) {
        return new RecyclerViewPackage().createViewManagers(null).get(index);
    }

    // In its container, as React Native makes it.
    private static RecyclerView create(int manager, int tag, JavaOnlyMap props) {
        StartedApp app = new StartedApp(null);
        Activity activity = app.mController.get();
        // The initial props go to createView, so the list has its data on its first layout.
        View container = manager(manager).createView(tag, new ThemedReactContext(app.mContext, activity), new ReactStylesDiffMap(props), null, null);
        activity.addContentView(container, new FrameLayout.LayoutParams(600, 1000));
        idle();
        // The RecyclerView is the container's first child, while updateProperties is given the
        // container.
        return (RecyclerView) ((ViewGroup) container).getChildAt(0);
    }

    private static View card(RecyclerView list, int position, int id) {
        // Works only for positions that currently have a bound holder; otherwise
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void tap(RecyclerView list, int position) {
        card(list, position, R.id.item_touchable).performClick();
    }

    private static RecyclerView row(RecyclerView list, int position) {
        return (RecyclerView) card(list, position, R.id.group_items);
    }

    /**
     * Asserts that the latest popup's leading titles equal labels, then clicks the entry at that
     * index; with no labels it only clicks.
     */
    private static void pick(Runnable open, int entry, String... labels) {
        open.run();
        idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((MenuItemImpl) menu.getAdapter().getItem(i)).getTitle());
        }
        menu.performItemClick(null, entry, 0);
    }

    private static String sent(int tag, String event) {
        String sent = "";
        for (ReadableMap e : JsEvents.viewEvents(tag, event)) {
            // Selections add only itemId; option events add groupId and optionId, for example
            // "lg1".
            sent += e.getString("itemId") + (e.hasKey("optionId") ? e.getString("groupId") + e.getInt("optionId") : "") + " ";
        }
        return sent;
    }

    @Test
    public void gridShowsEachKindOfCardInColumnsSendsSelectionsAndEndReachedOnce() {
        JavaOnlyArray items = JavaOnlyArray.deepClone(JavaOnlyArray.of(item("mp", "metadata", "poster"), item("ml", "metadata", "landscape"), item("ms", "metadata", "square"),
                item("sp", "search", "poster"), item("lp", "library", "landscape"), item("n", "notification", "poster")));
        // Only the first six items get a poster URL, all the same file.
        for (int i = 0; i < 6; i++) ((JavaOnlyMap) items.getMap(i)).putString("posterUrl", "file:///poster.png");
        // Thirty more poster items make the grid long enough to scroll to its end.
        for (int i = 0; i < 30; i++) items.pushMap(item("m" + i, "metadata", "poster"));
        RecyclerView grid = create(0, 11, JavaOnlyMap.of("labels", JavaOnlyMap.of("IN_THEATER", "In theaters"), "items", items));
        String cards = "";
        for (int i = 0; i < 6; i++) {
            RecyclerView.ViewHolder card = grid.findViewHolderForAdapterPosition(i);
            cards += card.getClass().getSimpleName().replace("ItemViewHolder", "") + card.itemView.getLayoutParams().height + " ";
        }
        // 200 px columns: 200 * 1.464, 200 * 9 / 16, 200
        assertEquals("Metadata292 Metadata112 Metadata200 Search208 Library208 Notification196 ", cards);
        // Every item is in cinema, so the card shows the IN_THEATER text from the labels prop.
        assertEquals("In theaters", ((TextView) card(grid, 0, R.id.item_in_cinema_label)).getText().toString());
        tap(grid, 1);
        tap(grid, 3);
        // Taps on positions 1 and 3 send ml and sp, in tap order.
        assertEquals("ml sp ", sent(11, ON_ITEM_SELECTED));
        // set again without posters: no card keeps the poster it showed
        for (int i = 0; i < 6; i++) ((JavaOnlyMap) items.getMap(i)).putNull("posterUrl");
        manager(0).updateProperties((View) grid.getParent(), new ReactStylesDiffMap(JavaOnlyMap.of("items", items)));
        idle();
        // Once posterUrl is null, every card's DraweeView has no controller, so a rebound card
        // cannot show an old image.
        for (int i = 0; i < 6; i++) assertNull(((DraweeView<?>) card(grid, i, R.id.item_poster)).getController());
        // One long scroll to the end, then small and larger moves away and back; the five scrolls
        // must give exactly two end-reached events.
        for (int dy : new int[]{100000, -100, 100, -1000, 1000}) {
            grid.scrollBy(0, dy);
        }
        assertEquals(2, JsEvents.viewEvents(11, ON_END_REACHED).size());
        ((View) grid.getParent()).setLayoutParams(new FrameLayout.LayoutParams(1000, 600));
        idle();
        // At 1000 px wide the grid uses 5 columns of 200 px, the same column width as the 600 px
        // layout.
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void groupsShowTitledRowsSendOptionsFromTapsAndPopupsAndKeepScrollByGroupId() {
        // m holds 20 poster cards, enough for its row to scroll sideways.
        JavaOnlyMap m = group("m", 20);
        JavaOnlyMap g = JavaOnlyMap.of("id", "g", "title", "Continue", "items", JavaOnlyArray.of(item("l", "library", "poster"), item("n", "notification", "poster")));
        RecyclerView list = create(1, 21, JavaOnlyMap.of("groups", JavaOnlyArray.of(m, g), "labels", JavaOnlyMap.of(
                "LIBRARY_RESUME", "Resume", "CTX_PLAY", "Play", "LIBRARY_DETAILS", "Details", "LIBRARY_RESUME_DISMISS", "Dismiss")));
        // Position 1 is group g, titled from its title field.
        assertEquals("Continue", ((TextView) card(list, 1, R.id.group_title)).getText().toString());
        RecyclerView row = row(list, 1);
        // The expected events show that a tap sends option 1 for the library and notification
        // cards and option 3 for a metadata card.
        tap(row, 0);
        tap(row, 1);
        tap(row(list, 0), 0);
        // The more button on l opens Resume, Details and Dismiss; the option id sent follows the
        // entry, not its index.
        pick(() -> card(row, 0, R.id.item_more_touchable).performClick(), 2, "Resume", "Details", "Dismiss");
        // A long press on n offers Play, Details and Dismiss; entry 1 sends option 3.
        pick(() -> card(row, 1, R.id.item_touchable).performLongClick(), 1, "Play", "Details", "Dismiss");
        pick(() -> card(row, 0, R.id.item_touchable).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)), 0);
        // one MENU press, down and up, opens one menu
        pick(() -> {
            View card = card(row, 1, R.id.item_touchable);
            card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            assertSame(menu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        }, 2);
        // The first three events come from taps and the last four from the four menus, in order.
        assertEquals("lg1 ng1 m0m3 lg2 ng3 lg1 ng2 ", sent(21, ON_OPTION_SELECTED));

        // set again: m keeps its scroll, the new group in m's old row starts at its first item
        String start = scroll(list, 1);
        // start is taken from g's unscrolled row; m's row is then moved 700 px so its first
        // visible child or offset differs.
        row(list, 0).scrollBy(700, 0);
        String scrolled = scroll(list, 0);
        // The new groups put c where m was, at position 0, and shift m to 1 and g to 2.
        manager(1).updateProperties((View) list.getParent(), new ReactStylesDiffMap(JavaOnlyMap.of("groups", JavaOnlyArray.of(group("c", 20), m, g))));
        idle();
        // c must start like a fresh row, m must keep its scroll though it moved, and g stays at
        // its start.
        assertEquals(start + scrolled + start, scroll(list, 0) + scroll(list, 1) + scroll(list, 2));
    }

    /**
     * Reads a row's scroll as the first child's adapter position and left edge, for example "0:0
     * ".
     */
    private static String scroll(RecyclerView list, int position) {
        View first = row(list, position).getChildAt(0);
        return row(list, position).getChildAdapterPosition(first) + ":" + first.getLeft() + " ";
    }
}
