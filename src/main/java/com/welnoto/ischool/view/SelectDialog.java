/*
 * Bottom-anchored dialog that lists the given strings in a ListView, with an optional title and a
 * cancel button. The names and callbacks are fixed at construction. onCreate inflates the layout,
 * pins the window to the bottom at full width, and wires the clicks. Either click dismisses the
 * dialog first and then calls the matching listener. Touching outside also closes it, but does not
 * call mCancelListener.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;

import java.util.List;

/**
 * 底部弹出的选择框：一列选项和一个取消按钮，点击任一项后关闭
 */
public class SelectDialog extends Dialog {
    private Activity mActivity;
    private SelectDialogListener mListener;
    private SelectDialogCancelListener mCancelListener;
    private List<String> mNames;
    private String mTitle;

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface SelectDialogCancelListener {
        void onCancelClick(View v);
    }

    /**
     * Builds the dialog with no cancel listener, so the cancel button only closes it.
     */
    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        this(activity, theme, listener, null, names);
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names, String title) {
        // The title is stored after the shared constructor runs but before show(), so onCreate
        // still sees it.
        this(activity, theme, listener, null, names);
        mTitle = title;
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener,
                        SelectDialogCancelListener cancelListener, List<String> names) {
        super(activity, theme);
        mActivity = activity;
        mListener = listener;
        mCancelListener = cancelListener;
        mNames = names;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.view_select_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView titleView = (TextView) view.findViewById(R.id.select_dialog_title);
        // A null or empty title leaves the title view at the layout's default visibility.
        if (!TextUtils.isEmpty(mTitle)) {
            titleView.setText(mTitle);
            titleView.setVisibility(View.VISIBLE);
        }

        ListView listView = (ListView) view.findViewById(R.id.select_dialog_list);
        // Each name is shown in the R.id.textView of a layout_item_list row, so the position given
        // to the listener is the index into names.
        listView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.layout_item_list, R.id.textView, mNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // mListener is called without a null check, so a listener must be supplied
                // whenever the list can be clicked.
                mListener.onItemClick(parent, view, position, id);
            }
        });

        view.findViewById(R.id.select_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCancelListener != null) {
                    mCancelListener.onCancelClick(v);
                }
            }
        });
    }
}
