package com.solnevel.siutungurahua.Util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a view by animating its height over the given milliseconds.
 */
public class ExpandAndCollapseViewUtil {

    /**
     * Grows the view from 0 to its measured height and leaves it VISIBLE with a wrap_content
     * height.
     */
    public static void expand(final View v, int duration) {
        View parent = (View) v.getParent();
        v.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        animar(v, 0, v.getMeasuredHeight(), duration, View.VISIBLE);
    }

    /**
     * Shrinks the view from its current height to 0 and leaves it GONE.
     */
    public static void collapse(final View v, int duration) {
        animar(v, v.getMeasuredHeight(), 0, duration, View.GONE);
    }

    /**
     * Animates the height, then leaves the view with the given visibility and a wrap_content
     * height, so content that changed during the animation still fits.
     */
    private static void animar(final View v, int desde, int hasta, int duration, final int visibilidad) {
        ValueAnimator animator = ValueAnimator.ofInt(desde, hasta);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(visibilidad);
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }
        });
        animator.start();
    }
}
