/*
 * Builds a row that inflates view_composite into itself and fills it from CompositeButton XML
 * attributes: an icon given either as an image resource or as icon text, a title, a content text
 * with an optional background, and an optional right icon. Only the two-argument constructor does
 * this set-up; afterwards the title and content can be changed through the two setters.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

public class CompositeButtonView extends LinearLayout {

    private ImageView mImageView;
    private IconGradientTextView iconTextView;
    private TextView titleTextView;
    private TextView contentTextView;
    private IconTextView iconRight;

    public CompositeButtonView(Context context) {
        super(context);

    }

    public CompositeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_composite, this);

        // The TypedArray must be recycled after its last read, which happens at the end of this
        // constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompositeButton);
        iconTextView = (IconGradientTextView) findViewById(R.id.textView_icon);
        mImageView = (ImageView) findViewById(R.id.imageView_icon);
        titleTextView = (TextView) findViewById(R.id.textView_title);
        contentTextView = (TextView) findViewById(R.id.textView_content);
        iconRight = (IconTextView) findViewById(R.id.icon_right);
        String iconText = a.getString(R.styleable.CompositeButton_icon);
        int iconImageId = a.getResourceId(R.styleable.CompositeButton_iconImg, 0);
        String titleText = a.getString(R.styleable.CompositeButton_title);
        String contentText = a.getString(R.styleable.CompositeButton_content);
        int contentBackground = a.getResourceId(R.styleable.CompositeButton_contentBackground, 0);
        boolean hasIconRight = a.getBoolean(R.styleable.CompositeButton_iconRight, false);

        // icon
        if (!hasIconRight) {
            iconRight.setVisibility(View.GONE);
        }

        // icon
        if (iconImageId != 0) {
            iconTextView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(iconImageId);
        }

        // icon
        if (iconText != null && !iconText.isEmpty()) {
            iconTextView.setVisibility(View.VISIBLE);
            iconTextView.setText(iconText);
        } else {
            iconTextView.setVisibility(View.GONE);
        }

        // title
        if (titleText != null && !titleText.isEmpty()) {
            titleTextView.setText(titleText);
        } else {
            titleTextView.setText("");
        }

        // content
        if (contentText != null && !contentText.isEmpty()) {
            contentTextView.setText(contentText);
        } else {
            contentTextView.setText("");
        }

        // The content background is applied only when given; 0 means the attribute was absent.
        if(contentBackground != 0){
            contentTextView.setBackgroundResource(contentBackground);
        }

        a.recycle();
    }

    public CompositeButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTitleText(String titleText) {
        titleTextView.setText(titleText);
    }

    public void setContentText(String contentText) {
        contentTextView.setText(contentText);
    }

}
