/*
 * Exposes the Cast route button to React Native under the name RCTChromecastButtonView and builds
 * a fresh button for each React view.
 */
package com.ralteno.chromecast.button;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public final class ChromecastButtonViewManager extends SimpleViewManager<ChromecastButtonView> {
    /**
     * Built from the view's class name, so renaming that class changes the name JS must use.
     */
    private static final String REACT_CLASS = "RCT" + ChromecastButtonView.class.getSimpleName();

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ChromecastButtonView createViewInstance(ThemedReactContext reactContext) {
        return new ChromecastButtonView(reactContext);
    }
}
