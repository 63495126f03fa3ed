// Stand-in for TSnackbar 1.1.x (com.androidadvance:topsnackbar): a bar with a text that shows for a while
// at the top of the nearest frame around the given view.
package com.androidadvance.topsnackbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {

    public static final int LENGTH_SHORT = -1;

    private final ViewGroup mParent;
    private final View mView;
    private final int mDurationMillis;

    private TSnackbar(ViewGroup parent, int durationMillis) {
        mParent = parent;
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tsnackbar_layout, parent, false);
        mDurationMillis = durationMillis;
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        View parent = view;
        while (!(parent instanceof FrameLayout) && parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
        }
        TSnackbar snackbar = new TSnackbar((ViewGroup) parent, duration == LENGTH_SHORT ? 1500 : duration);
        ((TextView) snackbar.mView.findViewById(R.id.snackbar_text)).setText(text);
        return snackbar;
    }

    public View getView() {
        return mView;
    }

    /**
     * The bar is added at once, with no animation and no queue. The library animates it in and
     * shows one bar at a time.
     */
    public void show() {
        mParent.addView(mView);
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mParent.removeView(mView);
            }
        }, mDurationMillis);
    }
}
