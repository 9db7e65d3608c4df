/*
 * Connects SubtitlesView to React Native under the name "RCTSubtitlesView" and maps three script
 * props onto its setters. React Native calls these prop setters when the props are set, and with
 * defaults when they are removed.
 */
package com.ralteno.subtitles;

import android.graphics.Color;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

final class SubtitlesViewManager extends SimpleViewManager<SubtitlesView> {
    /**
     * Gives "RCTSubtitlesView", the name script code must use to create this view.
     */
    private static final String RCT_CLASS = "RCT" + SubtitlesView.class.getSimpleName();
    private static final String TEXT_PROP = "text";
    private static final String TEXT_SIZE_PROP = "textSize";
    private static final String TEXT_BACKGROUND_COLOR_PROP = "textBackgroundColor";

    @Override
    public String getName() {
        return RCT_CLASS;
    }

    @Override
    protected SubtitlesView createViewInstance(ThemedReactContext reactContext) {
        return new SubtitlesView(reactContext);
    }

    @ReactProp(name = TEXT_PROP)
    public void setText(SubtitlesView subtitlesView, String text) {
        subtitlesView.setText(text);
    }

    /**
     * An unset or removed size falls back to 16, applied as 16sp.
     */
    @ReactProp(name = TEXT_SIZE_PROP, defaultFloat = 16f)
    public void setTextSize(SubtitlesView subtitlesView, float textSize) {
        subtitlesView.setTextSize(textSize);
    }

    /**
     * The Color custom type turns the script color value into an int; with no value the background
     * is transparent.
     */
    @ReactProp(name = TEXT_BACKGROUND_COLOR_PROP, customType = "Color", defaultInt = Color.TRANSPARENT)
    public void setTextBackgroundColor(SubtitlesView subtitlesView, int textBackgroundColor) {
        subtitlesView.setTextBackgroundColor(textBackgroundColor);
    }
}
