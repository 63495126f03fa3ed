package com.welnoto.ischool.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a full-screen content view above an on-screen navigation bar.
 */
public class AndroidWorkaround {

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        // Looks up the framework resource. An id of 0 means it is absent, which counts as no
        // navigation bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /**
     * Sizes the content view to the visible part of the window each time the layout changes.
     */
    public static void assistActivity(final View content) {
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last height applied, 0 before the first layout.
            private int mUsableHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                // Resizes only when the visible bottom changes; otherwise requestLayout would
                // trigger this listener again every pass. A bottom of 0 means the frame is not
                // known yet.
                if (r.bottom > 0 && r.bottom != mUsableHeight) {
                    mUsableHeight = r.bottom;
                    ViewGroup.LayoutParams params = content.getLayoutParams();
                    // The height ends at the visible frame's bottom, so content stays above the
                    // navigation bar.
                    params.height = mUsableHeight;
                    content.requestLayout();
                }
            }
        });
    }
}
