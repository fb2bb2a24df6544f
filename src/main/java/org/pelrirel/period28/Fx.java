package org.pelrirel.period28;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

/**
 * The day editor's view animations.
 */
public class Fx {

    private static final int DURATION = 300;
    private static final int TOAST_SHOWN = 1500;

    /**
     * Brings the view up from below, keeps it a moment, takes it down again and hides it.
     */
    public static void translate_down_up(Context context, final View view) {
        AnimationSet set = new AnimationSet(true);
        Animation up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        up.setDuration(DURATION);
        Animation down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        down.setDuration(DURATION);
        down.setStartOffset(DURATION + TOAST_SHOWN);
        set.addAnimation(up);
        set.addAnimation(down);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(set);
    }

    /**
     * Folds the view up towards its top edge.
     */
    public static void slide_up(Context context, View view) {
        view.startAnimation(scale(1, 0));
    }

    /**
     * Unfolds the view down from its top edge.
     */
    public static void slide_down(Context context, View view) {
        view.startAnimation(scale(0, 1));
    }

    /**
     * Shows the arrow that points down (the switcher's second child).
     */
    public static void rotate_look_to_down(Context context, ViewSwitcher arrows) {
        arrows.setDisplayedChild(1);
    }

    /**
     * Shows the arrow that points up (the switcher's first child).
     */
    public static void rotate_look_to_up(Context context, ViewSwitcher arrows) {
        arrows.setDisplayedChild(0);
    }

    private static Animation scale(float fromY, float toY) {
        Animation animation = new ScaleAnimation(1, 1, fromY, toY, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DURATION);
        return animation;
    }
}
