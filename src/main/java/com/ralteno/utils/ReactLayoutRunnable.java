package com.ralteno.utils;

import android.view.View;

/**
 * Measures and lays out the view again at its current size. React Native gives children added
 * natively no layout pass, so views that add them post this after a change.
 */
public final class ReactLayoutRunnable implements Runnable {
    private final View mView;

    public ReactLayoutRunnable(View view) {
        mView = view;
    }

    @Override
    public void run() {
        mView.measure(View.MeasureSpec.makeMeasureSpec(mView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mView.getHeight(), View.MeasureSpec.EXACTLY));
        mView.layout(mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
    }
}
