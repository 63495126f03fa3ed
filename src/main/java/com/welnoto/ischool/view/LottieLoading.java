/*
 * Manages one Lottie loading dialog at a time. showLoading builds a dialog with the given
 * animation and returns it without showing it, updateProgress writes a formatted percentage into
 * its text, and dismiss closes it. The dismiss listener clears the held dialog and views, so
 * progress updates are ignored until the next showLoading.
 */
package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;

import java.lang.ref.WeakReference;

public class LottieLoading {
    private Dialog mDialog;
    /**
     * String resource that updateProgress formats with the integer percent.
     */
    private int mLoadingResId;
    private TextView mLoadingText;
    private LottieAnimationView mAnimationView;

    public LottieLoading(int loadingResId) {
        mLoadingResId = loadingResId;
    }

    public Dialog showLoading(Context context, int rawId) {
        return showLoading(context, rawId, false);
    }

    public Dialog showLoading(Context context, int rawId, boolean cancelable) {
        // A dialog that is already showing is returned unchanged, and the new rawId and cancelable
        // are ignored. A dialog that exists but is not showing is replaced by a new one.
        if (mDialog != null && mDialog.isShowing()) {
        } else {
            WeakReference<Context> contextWeakReference = new WeakReference<>(context);
            LayoutInflater inflater = LayoutInflater.from(contextWeakReference.get());
            mDialog = new Dialog(contextWeakReference.get(), R.style.loadingstyle);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(cancelable);

            View layout =
                    inflater.inflate(
                            ResourceHelper.getLayoutId(R.layout.lottie_loading, false), null);
            mAnimationView = (LottieAnimationView) layout.findViewById(R.id.animation_view);
            mLoadingText = (TextView) layout.findViewById(R.id.loading_text);
            mAnimationView.setAnimation(rawId);
            mDialog.setContentView(layout);
            mDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Only the current dialog clears the fields, so a replaced dialog that
                            // is dismissed later cannot wipe a newer one's views.
                            if (mDialog == dialog) {
                                mDialog = null;
                                mLoadingText = null;
                                mAnimationView = null;
                            }
                        }
                    });
        }
        return mDialog;
    }

    public void updateProgress(float percent) {
        if (mLoadingText != null) {
            // The cast truncates, so 42.9 is shown as 42.
            mLoadingText.setText(
                    ResourceHelper.getString(mLoadingResId, (int) percent));
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
