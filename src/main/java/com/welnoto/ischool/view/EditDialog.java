/*
 * Builds a score-entry dialog with the ScoreDialogStyle theme: a title, an optional name row, a
 * text field, and submit and cancel buttons. Callers fill it through the setters, attach their own
 * click listeners to the two buttons and read the typed value with getText. Dismissing the dialog
 * is left to those listeners.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

public class EditDialog extends Dialog{
    private TextView titleTv;
    private TextView contentTv;
    private Button positiveButton;
    private Button negativeButton;
    private EditText scoreEt;//成绩录入框
    private LinearLayout layoutDialogName;

    public EditDialog(Context context) {
        super(context, R.style.ScoreDialogStyle);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_score_modify, null);

        titleTv = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        contentTv = (TextView) contentView.findViewById(R.id.tv_dialog_name);

        positiveButton = (Button) contentView.findViewById(R.id.btn_dialog_submit);
        negativeButton = (Button) contentView.findViewById(R.id.btn_dialog_cancel);
        //录入框
        scoreEt = (EditText) contentView.findViewById(R.id.et_dialog_score);

        layoutDialogName = (LinearLayout) contentView.findViewById(R.id.layout_dialog_name);
        // Hidden by default; only setContent with non-empty text shows it.
        layoutDialogName.setVisibility(View.GONE);
        setContentView(contentView);
    }

    public void setContent(String content){
        // Null or empty content leaves the row as it was: hidden, unless an earlier call showed
        // it.
        if (!TextUtils.isEmpty(content)){
            contentTv.setText(content);
            layoutDialogName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For String arguments Java picks this overload over Dialog.setTitle(CharSequence), so the
     * text goes to the layout's title view and not to the window title.
     */
    public void setTitle(String title){
        titleTv.setText(title);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public String getText(){
        return scoreEt.getText().toString();
    }
    public void setEditText(String text){
        scoreEt.setText(text);
        // Puts the cursor after the last character, e.g. at position 2 after "85", so typing
        // appends.
        scoreEt.setSelection(scoreEt.getText().length());
    }
    public void setEditTextFocus(Activity activity){
        scoreEt.requestFocus();
        scoreEt.setFocusable(true);
        scoreEt.setFocusableInTouchMode(true);
        scoreEt.requestFocus();
        // The keyboard opens with the focused field. The mode is set on this dialog's window, not
        // on the activity's.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Restricts the keyboard the field offers, e.g. through InputType constants.
     */
    public void setInputType(int type){
        scoreEt.setInputType(type);
    }


}
