/*
 * On long press, shows a SelectDialog with a single copy item; choosing it puts text on the
 * clipboard as plain text. The string given to the constructor wins when it is non-empty;
 * otherwise the TextView's text at the moment of the click is copied.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按文字弹出“复制”，复制给定的文字（没有时复制TextView的文字）
 */
public class TopicCopyListenter implements View.OnLongClickListener {
    private Activity mActivity;
    private TextView mTextView;
    private String mText;

    public TopicCopyListenter(Activity activity, TextView textView, String text) {
        mActivity = activity;
        mTextView = textView;
        mText = text;
    }

    @Override
    public boolean onLongClick(View v) {
        List<String> items = new ArrayList<>();
        items.add(ResourceHelper.getString(R.string.copy));
        SelectDialog dialog = new SelectDialog(mActivity, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Evaluated at click time, so later edits to the TextView are copied; a null mText
                // and an empty one both fall back to the view.
                CharSequence text = TextUtils.isEmpty(mText) ? mTextView.getText() : mText;
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        }, items);
        dialog.show();
        // Returning true consumes the long press, so the view does not go on to show a context
        // menu.
        return true;
    }
}
