/*
 * Builds one vertical icon-and-label child per menu entry and places the children evenly around a
 * circle inside a square view. initData fills the children. onMeasure forces the view square and
 * measures each child within that square. onLayout then puts child i at angle 2πi/count, starting
 * at the top. A click on an item sends its index and label to the listener that is set.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.util.UnitUtil;

/**
 * 圆形菜单：菜单项（图标和文字）从正上方起顺时针均匀排在一个圆上
 */
public class CircleMenuView extends ViewGroup {
    /**
     * May be null. Clicks are ignored until a listener is set.
     */
    private ItemClickListener mItemClickListener;

    public interface ItemClickListener {
        /**
         * @param id 菜单项的序号
         */
        void onClickItem(int id, String itemText);
    }

    public CircleMenuView(Context context) {
        this(context, null);
    }

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * names 与 iconRes 按序号一一对应
     */
    public void initData(final String[] names, int[] iconRes) {
        // Drops the old items, so calling initData again replaces the menu instead of adding to
        // it.
        removeAllViews();
        // Each icon is a fixed 48dp square, converted to pixels once for all items.
        int iconSize = UnitUtil.dip2px(48);
        for (int i = 0; i < names.length; i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconRes[i]);
            item.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView text = new TextView(getContext());
            text.setText(names[i]);
            text.setTextColor(0xFFFFFFFF);
            item.addView(text);
            // A final copy of the loop index, so each listener reports its own item. iconRes[i] is
            // read for every name, so iconRes needs at least as many entries as names.
            final int id = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClickItem(id, names[id]);
                    }
                }
            });
            addView(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the smaller of the two default sizes, so the view is always square.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // Children may use up to the full side, but they are measured at their own wrap size.
        measureChildren(MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Width alone gives the center, because onMeasure made width and height equal.
        float center = (r - l) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The radius is pulled in by half the child's larger side, so the child stays inside
            // the bounds. Example: a center of 150 and a 60x80 child give a radius of 110.
            float radius = center - Math.max(w, h) / 2f;
            // Starting at -π/2 puts item 0 at the top. Screen y grows downward, so a growing angle
            // moves clockwise. With four items they land at top, right, bottom and left.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            // The point on the circle becomes the child's center, so half the width and half the
            // height are subtracted to get its top-left corner.
            int x = (int) (center + radius * Math.cos(angle) - w / 2f);
            int y = (int) (center + radius * Math.sin(angle) - h / 2f);
            child.layout(x, y, x + w, y + h);
        }
    }
}
