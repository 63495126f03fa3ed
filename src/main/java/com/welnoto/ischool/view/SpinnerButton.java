/*
 * Builds a compound control whose three child views are set up once from XML attributes and later
 * adjusted through setters. The two-argument constructor inflates the layout into this
 * LinearLayout, binds the children by id, then reads the SpinnerButton styleable. Missing or empty
 * strings fall back to a hidden leading icon, a blank title and a down-arrow trailing icon. The
 * setters only touch the title text and the leading icon's color and background, so the trailing
 * icon stays as construction left it.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.Utils;

/**
 * Compound control: a leading icon, a title and a trailing icon inflated from view_spinner, all
 * IconGradientTextView. The one- and two-argument constructors inflate and bind them; built
 * through the three-argument one, every setter here throws on null fields.
 */
public class SpinnerButton extends LinearLayout {

    private static final String TAG = "SpinnerButton";
    private IconGradientTextView iconTextView;
    private IconGradientTextView titleTextView;
    private IconGradientTextView iconBackTextView;

    public SpinnerButton(Context context) {
        this(context, null);
    }

    public SpinnerButton(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
    }

    public SpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout, which the
        // findViewById calls below rely on.
        mInflater.inflate(R.layout.view_spinner, this);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SpinnerButton);

        iconTextView = (IconGradientTextView) findViewById(R.id.tv_icon);
        titleTextView = (IconGradientTextView) findViewById(R.id.tv_title);
        iconBackTextView = (IconGradientTextView) findViewById(R.id.tv_icon_back);

        // Attributes are read by position in the styleable array, so each index must match where
        // that attribute sits in SpinnerButton's generated array.
        String iconText = a.getString(0);
        String titleText = a.getString(5);
        String iconbackText = a.getString(1);
        int iconTextColor = a.getColor(3, 0);
        int iconTextBackGround = a.getResourceId(
                2, 0);

        // getDimension already returns pixels. A value of 0 counts as unset, so a zero margin
        // can't be requested and the title keeps its inflated params.
        float left = a.getDimension(4, 0f);

        Log.e(TAG, "SpinnerButton: " + left);
        Log.e(TAG, "SpinnerButton:px： " + ScreenUtil.dip2px(Utils.getContext(), left));

        if (left != 0f) {
            // These params replace any size or margins the title had from the layout, using
            // wrap_content both ways. For example, 12.6px becomes a 12px left margin after the int
            // cast.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) left, 0, 0, 0);
            titleTextView.setLayoutParams(lp);
        }

        //设置icon的颜色
        if (iconTextColor != 0) {
            // A color of 0 is treated as absent, so fully transparent text can't be set through
            // the attribute, only through setIconTextColor.
            iconTextView.setTextColor(iconTextColor);
        }

        //设置icon的背景
        if (iconTextBackGround != 0) {
            iconTextView.setBackgroundResource(iconTextBackGround);
        }

        //设置icon的内容
        if (iconText != null && !iconText.isEmpty()) {
            iconTextView.setVisibility(VISIBLE);
            iconTextView.setText(iconText);
        } else {
            // GONE rather than INVISIBLE, so an icon with no text takes no space and the title
            // moves left.
            iconTextView.setVisibility(GONE);
        }

        //设置title的内容
        if (titleText != null && !titleText.isEmpty()) {

            titleTextView.setText(titleText);
        } else {

            // The title stays visible even when blank, unlike the leading icon.
            titleTextView.setText("");
        }

        //设置底部图标的内容
        if (iconbackText != null && !iconbackText.isEmpty()) {
            iconBackTextView.setText(iconbackText);
        } else {
            iconBackTextView.setText(R.string.icon_arrowdown);
        }

        // Must come after every read from the array.
        a.recycle();
    }

    public void setTitleText(String titleText) {
        titleTextView.setText(titleText);
    }

    public void setIconTextBackGround(@DrawableRes int background) {
        // Passing 0 removes the icon's background.
        iconTextView.setBackgroundResource(background);
    }

    public void setIconTextColor(int color) {
        iconTextView.setTextColor(color);
    }

}
