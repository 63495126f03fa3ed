/*
 * Placeholder shown in place of a list's content. It switches between a loading indicator, an
 * error message and an empty message inside one root layout, or hides that root. Child views are
 * looked up once after inflation, and setEmptyView then sets their visibility for the chosen
 * Status.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 *
 * @desc 空列表缺省视图
 */
public class ListEmptyView extends LinearLayout {

    public enum Status {
        GONE,LOADING,ERROR,EMPTY;
    }

    private Context context;

    private LinearLayout emptyRoot;
    private ImageView imageViewEmpty;
    private TextView textViewEmpty;

    private TextView textViewError;

    private LinearLayout loadingView;

    private Status mStatus;

    public ListEmptyView(Context context) {
        this(context, null);
    }

    public ListEmptyView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_empty_view, this);
        emptyRoot = (LinearLayout) findViewById(R.id.emptyRoot);
        imageViewEmpty = (ImageView) findViewById(R.id.imageView_empty);
        textViewEmpty = (TextView) findViewById(R.id.textView_empty);
        textViewError = (TextView) findViewById(R.id.textView_error);

        loadingView = (LinearLayout) findViewById(R.id.loadingView);
    }

    /**
     * Shows the icon by default.
     */
    public void setEmptyView(Status status) {
        setEmptyView(status, true);
    }

    /**
     * Each visible state sets the icon from showIcon and shows exactly one of the loading view,
     * empty text and error text. For example, ERROR with showIcon false gives a visible root,
     * hidden icon, visible error text, and hidden empty text and loading view. GONE, and also a
     * null status, only hide the root, so the children keep their last visibility until the next
     * visible state overwrites it.
     */
    public void setEmptyView(Status status, boolean showIcon) {
        if(status == Status.EMPTY){
            emptyRoot.setVisibility(View.VISIBLE);
            if(showIcon) {
                imageViewEmpty.setVisibility(View.VISIBLE);
            } else {
                imageViewEmpty.setVisibility(View.GONE);
            }
            textViewEmpty.setVisibility(View.VISIBLE);
            textViewError.setVisibility(View.GONE);

            loadingView.setVisibility(View.GONE);
        } else if(status == Status.LOADING){
            emptyRoot.setVisibility(View.VISIBLE);
            if(showIcon) {
                imageViewEmpty.setVisibility(View.VISIBLE);
            } else {
                imageViewEmpty.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.VISIBLE);
            textViewEmpty.setVisibility(View.GONE);
            textViewError.setVisibility(View.GONE);
        } else if(status == Status.ERROR){
            emptyRoot.setVisibility(View.VISIBLE);
            if(showIcon) {
                imageViewEmpty.setVisibility(View.VISIBLE);
            } else {
                imageViewEmpty.setVisibility(View.GONE);
            }
            textViewError.setVisibility(View.VISIBLE);
            textViewEmpty.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else {
            emptyRoot.setVisibility(View.GONE);
        }
    }

    public void setErrorText(String errorStr){
        textViewError.setText(errorStr);
    }

    public void setEmptyText(String str){
        textViewEmpty.setText(str);
    }

    /**
     * Any later call with EMPTY, LOADING or ERROR resets the icon visibility from showIcon.
     */
    public void setImageEmptyVisibility(int visibility) {
        imageViewEmpty.setVisibility(visibility);
    }

}
