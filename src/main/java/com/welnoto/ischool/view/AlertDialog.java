/*
 * Builds a modal dialog from an inflated layout through chained setters, then shows it. builder()
 * must run first, because it creates the Dialog and finds the views that every later setter writes
 * to. The setters only record which parts are wanted in boolean flags. show() reads those flags to
 * set visibility, so a part that is never set stays hidden. Each button runs the caller's listener
 * and then closes the dialog.
 */
package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * 居中的提示框：可选的头部图标、标题、内容，以及一到两个按钮
 *
 * 用法：new AlertDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..).show();
 */
public class AlertDialog {
    private Context mContext;
    private Dialog mDialog;
    private IconTextView mHeader;
    private TextView mTitle;
    private TextView mMsg;
    private TextView mNegButton;
    private TextView mPosButton;
    private View mButtonLine;

    /**
     * These flags stay false until the matching setter is called, and they are read only in
     * show().
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosButton = false;
    private boolean showNegButton = false;
    private boolean buttonSame = false;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public AlertDialog builder() {
        // Inflated with no parent. The view gets its layout parameters from the Dialog's content
        // frame when setContentView is called.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_dialog, null);
        mHeader = (IconTextView) view.findViewById(R.id.alert_header);
        mTitle = (TextView) view.findViewById(R.id.alert_title);
        mMsg = (TextView) view.findViewById(R.id.alert_msg);
        mNegButton = (TextView) view.findViewById(R.id.alert_btn_neg);
        mPosButton = (TextView) view.findViewById(R.id.alert_btn_pos);
        mButtonLine = view.findViewById(R.id.alert_btn_line);

        // Everything that touches mDialog relies on this line. setCancelable and the other setters
        // would throw a NullPointerException if builder() had not run. isShowing and dismiss check
        // for null instead.
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(view);
        return this;
    }

    public AlertDialog showHeader(boolean show) {
        mHeader.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public AlertDialog setHeaderText(String iconText, int backgroundResId) {
        mHeader.setText(iconText);
        mHeader.setBackgroundResource(backgroundResId);
        return this;
    }

    /**
     * 两个按钮使用相同的颜色
     */
    public AlertDialog setButtonSame(boolean same) {
        buttonSame = same;
        return this;
    }

    public AlertDialog setTitle(String title) {
        showTitle = true;
        // A null or empty title falls back to the string resource R.string.warnning, so
        // setTitle(null) still shows a title.
        mTitle.setText(TextUtils.isEmpty(title) ? mContext.getString(R.string.warnning) : title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        showMsg = true;
        mMsg.setText(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        showPosButton = true;
        // When the text is empty, the button shows a default string resource. A null listener is
        // allowed: the click then only closes the dialog.
        setButton(mPosButton, TextUtils.isEmpty(text) ? mContext.getString(R.string.activity_ask_answer_sure) : text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        showNegButton = true;
        setButton(mNegButton, TextUtils.isEmpty(text) ? mContext.getString(R.string.alert_dialog_cancel) : text, listener);
        return this;
    }

    /**
     * 按钮点击后先交给 listener，再关闭对话框
     */
    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // A new listener replaces any earlier one. Calling setPositiveButton twice keeps only the
        // last text and listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                mDialog.dismiss();
            }
        });
    }

    public void show() {
        mTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        mMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        // Without any button a single "确定" closes the dialog.
        if (!showPosButton && !showNegButton) {
            setPositiveButton(null, null);
        }
        // The visibility of the two buttons and the divider follows the flags. The divider is
        // shown only when both buttons are present.
        mPosButton.setVisibility(showPosButton ? View.VISIBLE : View.GONE);
        mNegButton.setVisibility(showNegButton ? View.VISIBLE : View.GONE);
        mButtonLine.setVisibility(showPosButton && showNegButton ? View.VISIBLE : View.GONE);
        if (buttonSame) {
            // Copies the color the positive button has right now. A style that gives the positive
            // button a different color takes effect only when this runs, just before showing.
            mNegButton.setTextColor(mPosButton.getCurrentTextColor());
        }
        mDialog.show();
    }

    public boolean isShowing() {
        // Returns false, rather than throwing, when builder() was never called.
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
