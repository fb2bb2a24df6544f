/*
 * Detects a horizontal swipe from the down and up points of one touch and calls onSwipeLeft or
 * onSwipeRight. Both are empty here, and a subclass overrides them.
 */
package org.pelrirel.period28;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a horizontal swipe over a view. A touch that is no swipe is left to the view, so its
 * clicks still work.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final int swipeDistance;
    private float downX;
    private float downY;

    public OnSwipeTouchListener(Context context) {
        // Four times the density-scaled touch slop, so small drift during a tap is not taken for a
        // swipe.
        swipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // For example, with a swipe distance of 32 px, dx -50 and dy 20 is a left swipe.
                // dx -50 and dy 60 is not, since the move is more vertical than horizontal.
                if (Math.abs(dx) > swipeDistance && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    if (dx < 0) {
                        onSwipeLeft();
                    } else {
                        onSwipeRight();
                    }
                    // Only a recognised swipe consumes the up event. Every other event returns
                    // false, so the view's own clicks still run.
                    return true;
                }
                break;
        }
        return false;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
