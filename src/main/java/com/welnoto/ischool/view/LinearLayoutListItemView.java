/*
 * Builds a settings-style row from an inflated layout: an optional icon and text on the left, one
 * or two texts and an arrow icon on the right, and optional top and bottom divider lines. Initial
 * values come from XML attributes, and the public setters change any part later. A click on the
 * content area passes the view's tag to the listener, so callers attach their data with setTag.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;

/**
 * 列表条目：左边图标和文字，右边一到两段文字和箭头，上下各一条分隔线
 */
public class LinearLayoutListItemView extends LinearLayout {
    /** 分隔线显示方式 */
    public static final int LINE_NONE = 0;
    /**
     * Only these four values are handled by setLineShowModel.
     */
    public static final int LINE_TOP_BOTTOM = 1;
    public static final int LINE_TOP = 2;
    public static final int LINE_BOTTOM = 3;

    private IconTextView mLeftIcon;
    private TextView mLeftText;
    private TextView mRightText;
    private TextView mRightText2;
    private IconTextView mRightIcon;
    private View mTopLine;
    private View mBottomLine;
    /**
     * May be null. Clicks do nothing until a listener is set.
     */
    private OnLinearLayoutListItemClickListener mListener;

    public interface OnLinearLayoutListItemClickListener {
        void onLinearLayoutListItemClick(Object object);
    }

    public LinearLayoutListItemView(Context context) {
        this(context, null);
    }

    public LinearLayoutListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this view, so the find calls below search the inflated children.
        inflate(context, R.layout.view_list_item, this);
        mLeftIcon = (IconTextView) findViewById(R.id.list_item_left_icon);
        mLeftText = (TextView) findViewById(R.id.list_item_left_text);
        mRightText = (TextView) findViewById(R.id.list_item_right_text);
        mRightText2 = (TextView) findViewById(R.id.list_item_right_text2);
        mRightIcon = (IconTextView) findViewById(R.id.list_item_right_icon);
        mTopLine = findViewById(R.id.list_item_top_line);
        mBottomLine = findViewById(R.id.list_item_bottom_line);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutListItemView);
        String leftIconText = a.getString(R.styleable.LinearLayoutListItemView_leftIconText);
        // An empty attribute leaves the left icon as the layout declares it. Only a non-empty
        // value calls setLeftIconText, which forces the icon visible.
        if (!TextUtils.isEmpty(leftIconText)) {
            setLeftIconText(leftIconText);
        }
        setLeftText(a.getString(R.styleable.LinearLayoutListItemView_leftText));
        setRightText(a.getString(R.styleable.LinearLayoutListItemView_rightText));
        // The right arrow is shown unless the attribute sets it to false.
        setRightIconVisiblity(a.getBoolean(R.styleable.LinearLayoutListItemView_showRightIcon, true));
        // TypedArray objects are shared and must be recycled once read.
        a.recycle();

        // Only the content area is clickable, not the divider lines.
        findViewById(R.id.list_item_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the row's tag, which is null unless setTag was called.
                    mListener.onLinearLayoutListItemClick(getTag());
                }
            }
        });
    }

    public void setOnLinearLayoutListItemClickListener(OnLinearLayoutListItemClickListener listener) {
        mListener = listener;
    }

    public void setLeftIconText(String text) {
        mLeftIcon.setVisibility(VISIBLE);
        // Removes any gradient left by setLeftGradientIconText, so plain icon text draws in its
        // normal color.
        mLeftIcon.getPaint().setShader(null);
        mLeftIcon.setText(text);
    }

    /**
     * 图标文字从上到下由 startColorId 渐变为 endColorId
     */
    public void setLeftGradientIconText(String text, int startColorId, int endColorId) {
        setLeftIconText(text);
        // The gradient runs vertically from y=0 to y=textSize. CLAMP keeps the end color past that
        // point.
        mLeftIcon.getPaint().setShader(new LinearGradient(0, 0, 0, mLeftIcon.getTextSize(),
                ResourceHelper.getColor(startColorId), ResourceHelper.getColor(endColorId), Shader.TileMode.CLAMP));
        // Changing the paint's shader does not redraw the view by itself, so the view is
        // invalidated.
        mLeftIcon.invalidate();
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public void setLeftTextFontSize(int unit, int size) {
        mLeftText.setTextSize(unit, size);
    }

    /**
     * 左边文字最多显示 ems 个字，超出时可单行并以省略号结尾
     */
    public void setLeftTextMaxEms(int ems, boolean singleLine, boolean ellipsize) {
        mLeftText.setMaxEms(ems);
        mLeftText.setSingleLine(singleLine);
        // A null ellipsize clears truncation, so text beyond the limit is cut instead of ending
        // with an ellipsis.
        mLeftText.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    /**
     * @param margin 单位 dp
     */
    public void setLeftText_MarginLeft(int margin) {
        // The cast assumes the left text's parent is a LinearLayout. Any other parent would throw
        // a ClassCastException.
        LayoutParams lp = (LayoutParams) mLeftText.getLayoutParams();
        lp.leftMargin = UnitUtil.dip2px(margin);
        mLeftText.setLayoutParams(lp);
    }

    /**
     * @param margin 单位 dp
     */
    public void setLeftText_MarginRight(int margin) {
        LayoutParams lp = (LayoutParams) mLeftText.getLayoutParams();
        lp.rightMargin = UnitUtil.dip2px(margin);
        mLeftText.setLayoutParams(lp);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public void setRightText2(String text) {
        // Hidden when the text is null or empty, so the second right text takes no space.
        mRightText2.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        mRightText2.setText(text);
    }

    public void setRightIconVisiblity(boolean visible) {
        mRightIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * @param mode LINE_NONE、LINE_TOP_BOTTOM、LINE_TOP 或 LINE_BOTTOM
     */
    public void setLineShowModel(int mode) {
        // Any value other than the four constants hides both lines.
        mTopLine.setVisibility(mode == LINE_TOP_BOTTOM || mode == LINE_TOP ? VISIBLE : GONE);
        mBottomLine.setVisibility(mode == LINE_TOP_BOTTOM || mode == LINE_BOTTOM ? VISIBLE : GONE);
    }

    /**
     * @param percent 线长占条目宽度的百分比，靠右对齐
     */
    public void setListItemTopLineWidthSize(int percent) {
        ((LayoutParams) mTopLine.getLayoutParams()).weight = percent;
        // The weight was changed directly on the existing parameters, so a new layout pass must be
        // requested to apply it.
        mTopLine.requestLayout();
    }

    public void setListItemBottomLineWidthSize(int percent) {
        ((LayoutParams) mBottomLine.getLayoutParams()).weight = percent;
        mBottomLine.requestLayout();
    }
}
