/*
 * A React view group whose children can be cut off from focus. setAccessible switches descendant
 * focusability, and when blocking it also takes focus from any child that already holds it.
 */
package com.ralteno.focusable;

import android.content.Context;
import android.view.View;

import com.facebook.react.views.view.ReactViewGroup;

class FocusableView extends ReactViewGroup {
    public FocusableView(Context context) {
        super(context);
    }

    public void setAccessible(boolean accessible) {
        if (accessible) {
            // The group itself is offered focus before its children.
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        } else {
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            // Blocking only stops new focus, so a child that already has it is cleared explicitly.
            final View focused = findFocus();
            if (focused != null) {
                focused.clearFocus();
            }
        }
    }
}
