/*
 * Draws subtitle text as a React Native view: a white, shadowed, centered text view pinned to the
 * bottom center of a frame. The setters update the text view and, for changes that can alter its
 * size, re-measure and lay out the frame at its current bounds.
 */
package com.ralteno.subtitles;

import android.graphics.Color;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.text.HtmlCompat;

import com.facebook.react.uimanager.ThemedReactContext;

final class SubtitlesView extends FrameLayout {
    private final TextView mTextView;

    public SubtitlesView(ThemedReactContext context) {
        super(context);

        // Converts 4dp to pixels for the current screen; at density 2 this gives 8px padding on
        // each side.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        // A black shadow of radius 1.5 offset by 2px keeps white text readable over bright video.
        mTextView.setShadowLayer(1.5f, 2f, 2f, Color.BLACK);
        mTextView.setPadding(padding, 0, padding, 0);

        final FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text view wraps its content, so it grows upward from the bottom edge as lines are
        // added.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(mTextView, layoutParams);
    }

    public void setText(String text) {
        // The text is parsed as HTML, so tags style it and raw newlines count as whitespace. A
        // null text, the prop cleared or removed, shows nothing.
        final Spanned html = HtmlCompat.fromHtml(text == null ? "" : text, HtmlCompat.FROM_HTML_MODE_COMPACT);
        mTextView.setText(html);
        // Re-measures at the frame's current size and lays out in place, so the new text is
        // positioned without waiting for another layout pass.
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    public void setTextSize(float textSize) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Same re-measure and layout as setText, since a new size changes how much room the text
        // takes.
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    public void setTextBackgroundColor(@ColorInt int textBackgroundColor) {
        // Colors only the text view's box, not the whole frame, and triggers no re-layout since
        // size is unchanged.
        mTextView.setBackgroundColor(textBackgroundColor);
    }
}
