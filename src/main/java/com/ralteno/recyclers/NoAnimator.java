/*
 * An item animator that finishes every add, remove, move and change at once. It dispatches the
 * finished callback from the animate call and returns false, so no deferred work is queued and
 * nothing ever counts as running.
 */
package com.ralteno.recyclers;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

// A changed item keeps its holder, rebound in place.
public final class NoAnimator extends SimpleItemAnimator {
    public NoAnimator() {
        setSupportsChangeAnimations(false);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Finishing at once lets RecyclerView recycle the holder without waiting.
        dispatchRemoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchAddFinished(holder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // The old holder is finished as the old side; a distinct new holder is finished on its
        // own, but a single shared holder only once.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        // False tells RecyclerView that no runPendingAnimations call is needed.
        return false;
    }

    @Override
    public void runPendingAnimations() {
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
    }

    @Override
    public void endAnimations() {
    }

    @Override
    public boolean isRunning() {
        // Nothing is ever deferred, so there is never an animation to wait for.
        return false;
    }
}
