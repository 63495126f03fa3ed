/*
 * Covers the window with a solid color that grows as a circular reveal from the centre of the
 * triggering view. When the reveal ends it starts the target activity with a fade, then removes
 * the cover after a further DURATION. Below Lollipop, or when the decor view is not attached, it
 * starts the activity at once with no animation.
 */
package com.welnoto.ischool.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

/**
 * 打开页面的圆形展开动画：从触发的控件处展开一层颜色铺满窗口，再打开新页面
 */
public class CircularAnimUtil {

    /**
     * Milliseconds, used both for the reveal and for the delay before the cover is removed.
     */
    public static final long DURATION = 500;

    public static void startActivity(final Activity activity, final Intent intent, View triggerView, int colorRes) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !decorView.isAttachedToWindow()) {
            activity.startActivity(intent);
            return;
        }
        int[] location = new int[2];
        triggerView.getLocationInWindow(location);
        int cx = location[0] + triggerView.getWidth() / 2;
        int cy = location[1] + triggerView.getHeight() / 2;
        // Radius to the farthest window corner, so the circle fills the window. Example: a
        // 1080x1920 window with centre (200, 300) gives hypot(880, 1620) ≈ 1843.
        float finalRadius = (float) Math.hypot(Math.max(cx, decorView.getWidth() - cx),
                Math.max(cy, decorView.getHeight() - cy));

        final View cover = new View(activity);
        cover.setBackgroundColor(ResourceHelper.getColor(colorRes));
        // Added as the decor view's last child, so it draws above all window content.
        decorView.addView(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Starts at half the trigger's width, so the circle begins roughly the size of the view.
        Animator animator = ViewAnimationUtils.createCircularReveal(cover, cx, cy, triggerView.getWidth() / 2f, finalRadius);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.startActivity(intent);
                // Replaces the default window transition with a fade over the colored cover.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // 新页面盖住之后再撤掉这层颜色，返回时看到的是原页面
                cover.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(cover);
                    }
                }, DURATION);
            }
        });
        animator.start();
    }
}
