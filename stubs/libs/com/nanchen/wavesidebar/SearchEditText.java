// Stand-in for nanchen's WaveSideBar library: a one-line search field that reports the search key.
package com.nanchen.wavesidebar;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SearchEditText extends AppCompatEditText {

    private OnSearchClickListener mOnSearchClickListener;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mOnSearchClickListener == null) {
                    return false;
                }
                mOnSearchClickListener.onSearchClick(v, v.getText().toString());
                return true;
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        mOnSearchClickListener = listener;
    }

    public interface OnSearchClickListener {

        void onSearchClick(View view, String text);
    }
}
