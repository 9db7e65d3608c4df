/*
 * Redirects left/right focus moves among three React views tagged by native id (rewind, play and
 * forward buttons), so the d-pad steps rewind → play → forward and back even when the default
 * search would pick something else. It also remembers the focused descendant while the view is
 * made inaccessible and refocuses it when access returns.
 */
package com.ralteno.focusable;

import android.content.Context;
import android.view.View;

import com.facebook.react.uimanager.util.ReactFindViewUtil;
import com.ralteno.utils.StremioUtils;

final class ScreenFocusableView extends FocusableView {

    private static final String FORWARD_BUTTON_ID = "forward_button";
    private static final String PLAY_BUTTON_ID = "play_button";
    private static final String REWIND_BUTTON_ID = "rewind_button";

    /**
     * Focused descendant captured when access is turned off; it is not cleared afterwards, so a
     * later re-enable refocuses the same view if it is still set.
     */
    private View mFocusedView;

    public ScreenFocusableView(Context context) {
        super(context);
    }

    @Override
    public void setAccessible(boolean accessible) {
        // Focus is read before the superclass call so the focused child is captured before that
        // call can change anything.
        if (!accessible) {
            mFocusedView = findFocus();
        }
        super.setAccessible(accessible);
        // Refocus runs after the superclass call, once the view is accessible again.
        if (accessible && mFocusedView != null) {
            mFocusedView.requestFocus();
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Views without a native id give null and skip straight to the default search.
        String focusedId = StremioUtils.getNativeId(focused);

        if (focusedId != null) {
            switch (focusedId) {
                case REWIND_BUTTON_ID:
                {
                    if (direction == View.FOCUS_RIGHT) {
                        View target = ReactFindViewUtil.findView(this, PLAY_BUTTON_ID);
                        if (target != null) {
                            return target;
                        }
                    }
                } break;
                case PLAY_BUTTON_ID:
                {
                    if (direction == View.FOCUS_LEFT) {
                        View target = ReactFindViewUtil.findView(this, REWIND_BUTTON_ID);
                        if (target != null) {
                            return target;
                        }
                    }
                    if (direction == View.FOCUS_RIGHT) {
                        View target = ReactFindViewUtil.findView(this, FORWARD_BUTTON_ID);
                        if (target != null) {
                            return target;
                        }
                    }
                } break;
                case FORWARD_BUTTON_ID:
                {
                    if (direction == View.FOCUS_LEFT) {
                        View target = ReactFindViewUtil.findView(this, PLAY_BUTTON_ID);
                        if (target != null) {
                            return target;
                        }
                    }
                } break;
            }
        }

        // Reached for up/down moves, for ids not in the trio, and when the wanted neighbour is not
        // found. For example, RIGHT from the play button with no forward button present falls
        // through to here.
        return super.focusSearch(focused, direction);
    }
}
