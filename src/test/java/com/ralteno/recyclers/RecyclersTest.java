package com.ralteno.recyclers;

import static com.ralteno.recyclers.grid.GridRecyclerViewEvents.*;
import static com.ralteno.recyclers.groups.GroupsRecyclerViewEvents.ON_OPTION_SELECTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.*;

import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.facebook.react.uimanager.ViewManager;
import com.ralteno.*;
import com.ralteno.host.JsEvents;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecyclersTest {
    private Activity mActivity;
    private ThemedReactContext mContext;

    @Before
    public void startApp() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        mContext = new ThemedReactContext((ReactApplicationContext) ((MainApplication) mActivity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), mActivity);
        JsEvents.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static JavaOnlyMap item(String id, String layoutType, String posterShape) {
        return JavaOnlyMap.of("id", id, "type", "movie", "name", id, "layoutType", layoutType, "posterShape", posterShape, "isInCinema", true);
    }

    private static JavaOnlyMap group(String id, int count) {
        JavaOnlyArray items = new JavaOnlyArray();
        for (int i = 0; i < count; i++) items.pushMap(item(id + i, "metadata", "poster"));
        return JavaOnlyMap.of("id", id, "title", id, "items", items);
    }

    private ViewManager manager(int index) {
        return new RecyclerViewPackage().createViewManagers(mContext.getReactApplicationContext()).get(index);
    }

    /** The list in its container, made as React Native makes it. */
    private RecyclerView create(int manager, int tag, int width, int height, JavaOnlyMap props) {
        View container = manager(manager).createView(tag, mContext, new ReactStylesDiffMap(props), null, null);
        mActivity.addContentView(container, new FrameLayout.LayoutParams(width, height));
        idle();
        return (RecyclerView) ((ViewGroup) container).getChildAt(0);
    }

    private static View card(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static RecyclerView row(RecyclerView list, int position) {
        return (RecyclerView) card(list, position, R.id.group_items);
    }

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
            sent += e.getString("itemId") + (e.hasKey("optionId") ? e.getString("groupId") + e.getInt("optionId") : "") + " ";
        }
        return sent;
    }

    // Jobs

    @Test
    public void gridShowsEachKindOfCardInColumnsAndSendsSelections() {
        RecyclerView grid = create(0, 11, 600, 900, JavaOnlyMap.of("labels", JavaOnlyMap.of("IN_THEATER", "In theaters"),
                "items", JavaOnlyArray.of(item("mp", "metadata", "poster"), item("ml", "metadata", "landscape"), item("ms", "metadata", "square"),
                        item("sp", "search", "poster"), item("lp", "library", "landscape"), item("n", "notification", "poster"))));
        String cards = "";
        for (int i = 0; i < 6; i++) {
            RecyclerView.ViewHolder card = grid.findViewHolderForAdapterPosition(i);
            cards += card.getClass().getSimpleName().replace("ItemViewHolder", "") + card.itemView.getLayoutParams().height + " ";
        }
        // 200 px columns: 200 * 1.464, 200 * 9 / 16, 200
        assertEquals("Metadata292 Metadata112 Metadata200 Search208 Library208 Notification196 ", cards);
        assertEquals("In theaters", ((TextView) card(grid, 0, R.id.item_in_cinema_label)).getText().toString());
        card(grid, 1, R.id.item_touchable).performClick();
        card(grid, 3, R.id.item_touchable).performClick();
        assertEquals("ml sp ", sent(11, ON_ITEM_SELECTED));
        ((View) grid.getParent()).setLayoutParams(new FrameLayout.LayoutParams(900, 600));
        idle();
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void groupsShowTitledRowsAndSendOptionsFromTapsAndPopups() {
        RecyclerView list = create(1, 21, 600, 1000, JavaOnlyMap.of("groups", JavaOnlyArray.of(
                JavaOnlyMap.of("id", "g", "title", "Continue", "items", JavaOnlyArray.of(item("l", "library", "poster"), item("n", "notification", "poster"))),
                group("m", 1)), "labels", JavaOnlyMap.of("LIBRARY_RESUME", "Resume", "CTX_PLAY", "Play", "LIBRARY_DETAILS", "Details",
                "LIBRARY_RESUME_DISMISS", "Dismiss")));
        assertEquals("Continue", ((TextView) card(list, 0, R.id.group_title)).getText().toString());
        RecyclerView row = row(list, 0);
        card(row, 0, R.id.item_touchable).performClick();
        card(row, 1, R.id.item_touchable).performClick();
        card(row(list, 1), 0, R.id.item_touchable).performClick();
        pick(() -> card(row, 0, R.id.item_more_touchable).performClick(), 2, "Resume", "Details", "Dismiss");
        pick(() -> card(row, 1, R.id.item_touchable).performLongClick(), 1, "Play", "Details", "Dismiss");
        pick(() -> card(row, 0, R.id.item_touchable).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)), 0, "Resume");
        assertEquals("lg1 ng1 m0m3 lg2 ng3 lg1 ", sent(21, ON_OPTION_SELECTED));
    }

    // Faults

    @Test
    public void endReachedIsSentOnceUntilScrolledBack() {
        RecyclerView grid = create(0, 12, 600, 900, JavaOnlyMap.of("items", group("m", 30).getArray("items")));
        for (int dy : new int[]{100000, -100, 100, -1000, 1000}) {
            grid.scrollBy(0, dy);
        }
        assertEquals(2, JsEvents.viewEvents(12, ON_END_REACHED).size());
    }

    @Test
    public void rowKeepsItsScrollStateByGroupIdAcrossNewGroups() {
        RecyclerView list = create(1, 22, 600, 1000, JavaOnlyMap.of("groups", JavaOnlyArray.of(group("a", 20), group("b", 20))));
        String start = scroll(list, 1);
        row(list, 0).scrollBy(700, 0);
        String scrolled = scroll(list, 0);
        manager(1).updateProperties((View) list.getParent(), new ReactStylesDiffMap(JavaOnlyMap.of("groups",
                JavaOnlyArray.of(group("c", 20), group("a", 20), group("b", 20)))));
        idle();
        assertEquals(start + scrolled + start, scroll(list, 0) + scroll(list, 1) + scroll(list, 2));
    }

    private static String scroll(RecyclerView list, int position) {
        View first = row(list, position).getChildAt(0);
        return row(list, position).getChildAdapterPosition(first) + ":" + first.getLeft() + " ";
    }
}
