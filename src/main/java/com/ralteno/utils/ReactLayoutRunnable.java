/*
 * Runs one measure and layout of a view at its present size and position.
 */
package com.ralteno.utils;

import android.view.View;

// React Native gives children added natively no layout pass.
public final class ReactLayoutRunnable implements Runnable {
    private final View mView;

    public ReactLayoutRunnable(View view) {
        mView = view;
    }

    @Override
    public void run() {
        // EXACTLY with the current width and height keeps the view's own size fixed while its
        // children are measured inside it.
        mView.measure(View.MeasureSpec.makeMeasureSpec(mView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mView.getHeight(), View.MeasureSpec.EXACTLY));
        mView.layout(mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
    }
}
