/*
 * Reuses FocusableViewManager's props under the name RCTScreenFocusableView and creates
 * ScreenFocusableView instances. These must be FocusableViews for the inherited setter's cast to
 * hold.
 */
package com.ralteno.focusable;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.view.ReactViewGroup;

final class ScreenFocusableViewManager extends FocusableViewManager {
    private static final String REACT_CLASS = "RCT" + ScreenFocusableView.class.getSimpleName();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext reactContext) {
        return new ScreenFocusableView(reactContext);
    }
}
