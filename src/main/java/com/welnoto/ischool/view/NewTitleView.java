/*
 * Builds a title bar by replacing the XML children of this frame with a standard inflated layout,
 * then offers setters for its left, center and right slots. Each slot has a text view and a
 * custom-view container, and showView makes at most one of the two visible, so each setter picks a
 * mode before changing content. Children declared in XML with the tags left, center or right are
 * moved into the matching container during onFinishInflate. The view fields are assigned only in
 * onFinishInflate, so the other methods need the bar to have been inflated from XML first.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;

/**
 * 标题栏自定义视图 支持两个模式：文字模式、自定义视图模式
 *
 * 自定义视图以子视图的标签区分位置，标签为left、center、right
 */
public class NewTitleView extends FrameLayout {

    /**
     * Tag values that XML children must carry; onFinishInflate matches them exactly and rejects
     * any child with another tag or with no tag.
     */
    public static final String CUSTOM_VIEW_TYPE_LEFT = "left";
    public static final String CUSTOM_VIEW_TYPE_CENTER = "center";
    public static final String CUSTOM_VIEW_TYPE_RIGHT = "right";

    /** 左边控制按钮 */
    FrameLayout mLeftParent;
    /**
     * 左边控制按钮文字
     */
    TextView mLeftText;
    /**
     * Second left label; setLeftButtonAsFinish makes it visible and the left text and image
     * setters hide it again.
     */
    TextView mLeftText2;
    /**
     * Counter label beside the left button; getLeftNum parses its text back into a number.
     */
    TextView mLeftTextNum;

    /**
     * 中间文字
     */
    public IconTextView mCenterText;

    /**
     * statusbar is a spacer whose height setStatusBarHeight changes; rootLayout carries the bar
     * background.
     */
    LinearLayout statusbar, rootLayout;

    /**
     * 右边控制按钮
     */
    FrameLayout mRightParent;
    /**
     * Second right-hand click target with its own label mRightTextData; showView never switches
     * it.
     */
    FrameLayout mRightParentInto;
    /**
     * 右边控制按钮文字
     */
    TextView mRightText;
    TextView mRightTextData;

    /**
     * 左边自定义视图容器
     */
    FrameLayout mLeftCustomViewContainer;

    /**
     * 中间按钮父容器
     */
    FrameLayout mCenterParent;

    /**
     * 中间自定义视图容器
     */
    FrameLayout mCenterCustomViewContainer;

    /**
     * 右边自定义视图容器
     */
    FrameLayout mRightCustomViewContainer;
    View mBottomLine;

    /**
     * Kept from construction to get the inflater in onFinishInflate.
     */
    Context mContext;

    public TextView getRightTextView() {
        return mRightText;
    }

    public NewTitleView(Context context) {
        this(context, null);
    }

    public NewTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * 设置左边按钮点击监听
     *
     * @param listener
     */
    public void setLeftButtonOnClickListener(OnClickListener listener) {
        // Replaces any earlier listener, including the finishing one from setLeftButtonAsFinish,
        // because a view holds a single click listener.
        mLeftParent.setOnClickListener(listener);
    }

    public void enableLeftButton(boolean enabled) {
        // Only changes clickability; the button stays visible and keeps its listener.
        mLeftParent.setClickable(enabled);
    }

    public void setLeftButtonText(CharSequence text) {
        // Text mode shows the label and hides the left custom-view container.
        showView(0, 0);
        mLeftText.setText(text);
        mLeftText2.setVisibility(GONE);
    }

    public void setLeftItemVisible(boolean isVisible) {
        if (isVisible) {
            mLeftTextNum.setVisibility(View.VISIBLE);
        } else {
            mLeftTextNum.setVisibility(GONE);
        }
    }

    public void setLeftNumText(CharSequence text) {
        mLeftTextNum.setText(text);
    }

    /**
     * Returns the counter as an int, or 0 when its text is empty or not a plain integer; for
     * example "3" gives 3 while "99+" gives 0.
     */
    public int getLeftNum() {
        int num = 0;
        try {
            num = Integer.parseInt(mLeftTextNum.getText().toString());
        } catch (NumberFormatException e) {

        }
        return num;
    }

    public void setLeftNumTextColor(int textColor) {
        mLeftTextNum.setTextColor(textColor);
    }

    public void setLeftButtonTextSize(int textSize) {
        mLeftText.setTextSize(textSize);
    }

    public void setLeftButtonSize(int width, int height) {
        mLeftText.setWidth(width);
        mLeftText.setHeight(height);
    }

    /**
     * Image mode reuses the text label: the text is cleared and the resource becomes its
     * background, sized by width and height.
     */
    public void setLeftButtonImage(int resId, int width, int height) {
        showView(0, 0);
        mLeftText.setText("");

        mLeftText.setWidth(width);
        mLeftText.setHeight(height);
        mLeftText.setBackgroundResource(resId);
        mLeftText2.setVisibility(GONE);
    }

    public void setLeftButtonImage(int resId) {
        mLeftText2.setVisibility(GONE);
        // Delegates with the WRAP_CONTENT constants as the size arguments.
        setLeftButtonImage(resId, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * Turns the left slot into a back button: the label shows the arrow icon string and a click
     * finishes the given activity, which the listener keeps referencing while the bar holds it.
     */
    public void setLeftButtonAsFinish(final Activity activity) {
        mLeftText2.setVisibility(View.VISIBLE);
        showView(0, 0);
        mLeftText.setText(ResourceHelper
                .getString(R.string.icon_arrowBleft));
        setLeftButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setLeftButtonAsFinishWhite(final Activity activity) {
        showView(0, 0);
        mLeftText.setText(ResourceHelper
                .getString(R.string.icon_arrowBleft));
        // Unlike setLeftButtonAsFinish, this also sets the label colour and leaves mLeftText2 as
        // it was.
        mLeftText.setTextColor(activity.getResources().getColor(R.color.white1));
        setLeftButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setLeftButtonTextColor(int color) {
    }

    public void setLeftButtonAsCustomView(View view) {
        showView(0, 1);

        // Any previous custom view is removed first so the container holds only the new one; the
        // view passed in must not already have a parent, or addView throws.
        if (mLeftCustomViewContainer.getChildCount() > 0) {
            mLeftCustomViewContainer.removeAllViews();
        }

        mLeftCustomViewContainer.addView(view);
    }

    /**
     * Text mode hides any custom center view before the title is set.
     */
    public void setTitle(CharSequence text) {
        showView(1, 0);
        mCenterText.setText(text);
    }

    public String getTitle() {
        return mCenterText.getText().toString();
    }

    public void setTitleClickListenter(OnClickListener onClickListener) {
        mCenterText.setOnClickListener(onClickListener);
    }

    /**
     * textId is a string resource id that the TextView resolves.
     */
    public void setTitle(int textId) {
        showView(1, 0);
        mCenterText.setText(textId);
    }

    public void setTitleTextSize(int size) {
        mCenterText.setTextSize(size);
    }

    public void setTitleTextColor(int color) {
    }

    public void setCenterButtonAsCustomView(View view) {
        showView(1, 1);

        if (mCenterCustomViewContainer.getChildCount() > 0) {
            mCenterCustomViewContainer.removeAllViews();
        }

        mCenterCustomViewContainer.addView(view);
    }

    /**
     * 设置右边按钮点击监听
     *
     * @param listener
     */
    public void setRightButtonOnClickListener(OnClickListener listener) {
        mRightParent.setOnClickListener(listener);
    }

    /**
     * Listener for the secondary right target, separate from the main right button.
     */
    public void setRightButtonIntoOnClickListener(OnClickListener listener) {
        mRightParentInto.setOnClickListener(listener);
    }

    public void enableRightButton(boolean enabled) {
        mRightParent.setClickable(enabled);
    }

    public void setRightIntoButtonText(CharSequence text) {
        // Shown directly without showView, so the main right text or custom view keeps its own
        // state.
        mRightTextData.setVisibility(VISIBLE);
        mRightTextData.setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        showView(2, 0);
        mRightText.setText(text);
    }

    public void setRightButtonTextVisibility(int visibility) {
        mRightText.setVisibility(visibility);
    }

    public void changeRightButtonTextColor(int textColorId) {
        mRightText.setTextColor(textColorId);
    }

    public void setRightButtonTextColorBg(Drawable drawable){
        mRightText.setBackgroundDrawable(drawable);
    }

    public void setRightButtonTextSize(int textSize) {
        mRightText.setTextSize(textSize);
    }

    /**
     * Changes only the top padding, to 10 dp converted to pixels, keeping the other three
     * paddings.
     */
    public void setFixRightButtonPadingTop() {
        mRightText.setPadding(mRightText.getPaddingLeft(), UnitUtil.dip2px(10),
                mRightText.getPaddingRight(), mRightText.getPaddingBottom());
    }

    /**
     * Same as above with the top padding given in dp; for example 6 becomes UnitUtil.dip2px(6)
     * pixels.
     */
    public void setFixRightButtonPadingTop(int pading) {
        mRightText.setPadding(mRightText.getPaddingLeft(), UnitUtil.dip2px(pading),
                mRightText.getPaddingRight(), mRightText.getPaddingBottom());
    }

    // 右边

    public void setRightButtonTextColor(int color) {
    }

    public void setRightButtonSize(int width, int height) {
        mRightText.setWidth(width);
        mRightText.setHeight(height);
    }

    /**
     * Sets the same background as setRootLayoutBackGround, replacing the drawable set in
     * onFinishInflate with a plain colour.
     */
    public void setTitleColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setRightButtonImage(int resId, int width, int height) {
        showView(2, 0);
        mRightText.setText("");
        mRightText.setWidth(width);
        mRightText.setHeight(height);
        mRightText.setBackgroundResource(resId);
    }

    public void setRightButtonImage(int resId) {
        setRightButtonImage(resId, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    public void setRightButtonAsCustomView(View view) {
        showView(2, 1);

        if (mRightCustomViewContainer.getChildCount() > 0) {
            mRightCustomViewContainer.removeAllViews();
        }

        mRightCustomViewContainer.addView(view);
    }

    public void setRootLayoutBackGround(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void showBottomLine(boolean show) {
        if (show) {
            mBottomLine.setVisibility(View.VISIBLE);
        } else {
            mBottomLine.setVisibility(GONE);
        }
    }

    /**
     * height is in pixels. The cast needs statusbar's layout params to be LinearLayout params, and
     * setting them back makes the change take effect on the next layout.
     */
    public void setStatusBarHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusbar.getLayoutParams();
        lp.height = height;
        statusbar.setLayoutParams(lp);
    }

    /**
     * 标题栏初始化结束后对标题栏本身进行初始化操作
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Tagged children are collected first; if two share a tag, the later one wins and the
        // earlier is dropped by removeAllViews.
        View leftView = null;
        View centerView = null;
        View rightView = null;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            String tag = (String) childView.getTag();
            if (CUSTOM_VIEW_TYPE_LEFT.equals(tag)) {
                leftView = childView;
            } else if (CUSTOM_VIEW_TYPE_CENTER.equals(tag)) {
                centerView = childView;
            } else if (CUSTOM_VIEW_TYPE_RIGHT.equals(tag)) {
                rightView = childView;
            } else {
                // A child with no tag or an unknown tag aborts inflation.
                throw new InflateException("TitleView 不支持自定义视图类型：" + tag);
            }
        }

        // 移除所有子视图
        removeAllViews();

        // 重新添加标准标题栏，并重新绑定自定义视图
        View titleBar = LayoutInflater.from(mContext).inflate(
                R.layout.new_view_titlebar, this, true);
        // With attachToRoot true, inflate returns this view, so titleBar lookups search the newly
        // added bar. The tagged children were detached first because a view that still has a
        // parent cannot be added to another container.
        statusbar = (LinearLayout) titleBar.findViewById(R.id.statusbar);
        rootLayout = (LinearLayout) titleBar.findViewById(R.id.rootlayout);
        mLeftParent = (FrameLayout) titleBar
                .findViewById(R.id.titleview_left_parent);
        mLeftText = (TextView) titleBar
                .findViewById(R.id.titleview_left_text);
        mLeftText2 = (TextView) titleBar
                .findViewById(R.id.title_left_text);
        // Looked up on this view rather than titleBar; here both are the same object.
        mLeftTextNum = (TextView) findViewById(R.id.title_left_text_num);
        // Default white text and a 17 sp title are set here, so calls to the colour and size
        // setters must come after inflation to take effect.
        mLeftText2.setTextColor(getResources().getColor(R.color.white1));
        mLeftText.setTextColor(getResources().getColor(R.color.white1));
        mLeftTextNum.setTextColor(getResources().getColor(R.color.white1));
        mLeftCustomViewContainer = (FrameLayout) titleBar
                .findViewById(R.id.titleview_left_custom_view);

        mCenterParent = (FrameLayout) titleBar
                .findViewById(R.id.titleview_center_parent);
        mCenterText = (IconTextView) titleBar
                .findViewById(R.id.titleview_center_text);
        mCenterText.setTextColor(getResources().getColor(R.color.white1));
        mCenterText.setTextSize(17);
        mCenterCustomViewContainer = (FrameLayout) titleBar
                .findViewById(R.id.titleview_center_custom_view);

        mRightParent = (FrameLayout) titleBar
                .findViewById(R.id.titleview_right_parent);
        mRightParentInto = (FrameLayout) titleBar
                .findViewById(R.id.titleview_right_parent_to_h5);
        mRightText = (TextView) titleBar
                .findViewById(R.id.titleview_right_text);
        mRightTextData = (TextView) titleBar
                .findViewById(R.id.titleview_right_text_to_h5);
        mRightText.setTextColor(getResources().getColor(R.color.white1));
        mRightCustomViewContainer = (FrameLayout) titleBar
                .findViewById(R.id.titleview_right_custom_view);

        mBottomLine = titleBar.findViewById(R.id.line);

        // Initial bar background; setTitleColor and setRootLayoutBackGround later replace it with
        // a colour.
        rootLayout.setBackgroundDrawable(ResourceHelper
                .getDrawable(R.drawable.btn_bg));

        // Custom views are bound only after every container field is assigned, because these
        // setters switch visibility through showView.
        if (leftView != null) {
            setLeftButtonAsCustomView(leftView);
        }
        if (centerView != null) {
            setCenterButtonAsCustomView(centerView);
        }
        if (rightView != null) {
            setRightButtonAsCustomView(rightView);
        }
    }

    /**
     * 切换左边、中间、右边显示
     *
     * @param btnIndex
     *            0：左边、1：中间、2：右边
     * @param viewIndex
     *            0：文字模式、1：自定义视图模式
     */
    private void showView(int btnIndex, int viewIndex) {
        // viewIndex 0 shows the text view and hides the container, 1 does the opposite, and any
        // other value hides both; for example showView(2, 1) hides mRightText and shows
        // mRightCustomViewContainer.
        switch (btnIndex) {
        case 0:
            mLeftText.setVisibility(viewIndex == 0 ? VISIBLE : GONE);
            mLeftCustomViewContainer.setVisibility(viewIndex == 1 ? VISIBLE
                    : GONE);
            break;
        case 1:
            mCenterText.setVisibility(viewIndex == 0 ? VISIBLE : GONE);
            mCenterCustomViewContainer.setVisibility(viewIndex == 1 ? VISIBLE
                    : GONE);
            break;
        case 2:
            mRightText.setVisibility(viewIndex == 0 ? VISIBLE : GONE);
            mRightCustomViewContainer.setVisibility(viewIndex == 1 ? VISIBLE
                    : GONE);
            break;
        default:
            // Only 0, 1 and 2 name a slot.
            throw new IllegalArgumentException("btnIndex");
        }
    }
}
