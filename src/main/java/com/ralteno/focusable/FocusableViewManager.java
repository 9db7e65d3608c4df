/*
 * Registers FocusableView with React as RCTFocusableView and maps the childrenAccessible prop onto
 * it. ScreenFocusableViewManager extends it with another name and view.
 */
package com.ralteno.focusable;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

// "childrenAccessible": React views already use "accessible" for their own focusability.
class FocusableViewManager extends ReactViewManager {
    private static final String REACT_CLASS = "RCT" + FocusableView.class.getSimpleName();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext reactContext) {
        return new FocusableView(reactContext);
    }

    /**
     * Defaults to true, so removing the prop lets children take focus again. Every view this
     * manager or a subclass creates must be a FocusableView, or the cast in the setter fails.
     */
    @ReactProp(name = "childrenAccessible", defaultBoolean = true)
    public void setChildrenAccessible(ReactViewGroup view, boolean accessible) {
        ((FocusableView) view).setAccessible(accessible);
    }
}
