/*
 * Tests the focusable view manager's focus rules on a row of four React views. Named player
 * buttons step left and right to their neighbours, and other moves use Android's default search.
 * Turning childrenAccessible off drops and blocks focus in the subtree. Turning it back on gives
 * focus back to the view that held it. Removing a named target falls back to the default search.
 */
package com.ralteno.focusable;

import static android.view.View.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.facebook.react.R;
import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.facebook.react.views.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FocusableViewTest {
    @Test
    public void screenMovesBetweenPlayerButtonsFallsBackAndGivesFocusBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ThemedReactContext context = new ThemedReactContext(new ReactApplicationContext(activity), activity);
        ReactViewManager manager = (ReactViewManager) new FocusableViewPackage().createViewManagers(null).get(1);
        ReactViewGroup screen = manager.createView(1, context, null, null, null);
        activity.setContentView(screen);
        // focusable React views in a row
        String[] ids = {"rewind_button", "play_button", "forward_button", "other"};
        View[] b = new View[4];
        for (int i = 0; i < 4; i++) {
            b[i] = new ReactViewGroup(context);
            b[i].setTag(R.id.view_tag_native_id, ids[i]);
            b[i].setFocusable(true);
            manager.addView(screen, b[i], i);
            // Explicit layout gives each view its own 100-pixel slot, so the default geometric
            // search has positions to compare.
            b[i].layout(100 * i, 0, 100 * i + 90, 90);
        }
        assertSame(b[1], screen.focusSearch(b[0], FOCUS_RIGHT));
        assertSame(b[2], screen.focusSearch(b[1], FOCUS_RIGHT));
        assertSame(b[1], screen.focusSearch(b[2], FOCUS_LEFT));
        assertSame(b[0], screen.focusSearch(b[1], FOCUS_LEFT));
        // other moves: the default search
        assertSame(b[3], screen.focusSearch(b[2], FOCUS_RIGHT));
        b[1].requestFocus();
        manager.updateProperties(screen, new ReactStylesDiffMap(JavaOnlyMap.of("childrenAccessible", false)));
        // One expression checks both that the screen has lost focus and that a child can no longer
        // take it.
        assertFalse(screen.hasFocus() || b[0].requestFocus());
        manager.updateProperties(screen, new ReactStylesDiffMap(JavaOnlyMap.of("childrenAccessible", true)));
        assertTrue(b[1].isFocused());
        // a missing target: the default search
        manager.removeView(screen, b[1]);
        assertSame(b[2], screen.focusSearch(b[0], FOCUS_RIGHT));
    }
}
