/*
 * Creates and shows a modal loading dialog with a spinning icon and a message, and returns it so
 * the caller can close it later with dialogDismiss. Each call builds a new dialog. The optional
 * listener takes over the back key.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * 加载等待框：转动的图标和一行提示文字
 */
public class Loading {

    /**
     * 等待框显示时按返回键的处理
     */
    public interface onReturnListener {
        void onReturn();
    }

    /**
     * @param msg      提示文字，为空时显示"加载中…"
     * @param listener 不为空时由它处理返回键，等待框不会被返回键关闭
     * @param iconName 转动图标在 mipmap 中的名字
     */
    public Dialog showLoading(Context context, String msg, final onReturnListener listener, String iconName) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        ImageView icon = (ImageView) view.findViewById(R.id.loading_icon);
        TextView text = (TextView) view.findViewById(R.id.loading_msg);
        // getIdentifier returns 0 when no mipmap has that name. The icon then keeps the image set
        // in the layout.
        int iconId = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        if (iconId != 0) {
            icon.setImageResource(iconId);
        }
        // Turns the icon around its own center once every 1000ms, forever, at constant speed.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        icon.startAnimation(rotate);
        // With an empty msg, the layout's own text stays in place.
        if (!TextUtils.isEmpty(msg)) {
            text.setText(msg);
        }

        Dialog dialog = new Dialog(context, R.style.loadingstyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        if (listener != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Both the down and the up events of Back are consumed, but onReturn runs only
                    // on the up event, so each press calls it once.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        listener.onReturn();
                        return true;
                    }
                    // Other keys are not consumed and keep their default handling.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        // Skips show() when the Activity is finishing. The dialog is still returned, just not
        // showing, and dialogDismiss copes with that.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public void dialogDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
