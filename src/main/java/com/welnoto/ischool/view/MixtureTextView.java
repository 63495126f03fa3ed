/*
 * Draws plain text around the visible child views of a RelativeLayout, like text wrapping around
 * an image. breakLines splits the text into lines that avoid child rectangles and stores them in
 * mLines, and onDraw paints them. Because measuring runs before the children are placed, onMeasure
 * estimates the height with no obstacles. onLayout then recomputes with the real child bounds and
 * asks for a new layout if the height changed. mTextHeight is the cached height shared by the two
 * passes.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文混排：文字从上往下逐行排开，绕过放在其中的子视图（如图片）
 */
public class MixtureTextView extends RelativeLayout {
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    /**
     * Each entry holds the start and end of the character range, the x position and the baseline,
     * filled by breakLines.
     */
    private final List<int[]> mLines = new ArrayList<>();
    /**
     * A value of 0 means no cached height, and onMeasure recomputes it. setText resets it for that
     * reason.
     */
    private int mTextHeight;

    public MixtureTextView(Context context) {
        this(context, null);
    }

    public MixtureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // 14sp converted to pixels with the scaled density, so the size follows the user's font
        // scale.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setColor(0xFF222222);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        mTextHeight = 0;
        requestLayout();
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an exact height the parent's size is kept and the text is not measured here.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            if (mTextHeight == 0) {
                mTextHeight = breakLines(getMeasuredWidth(), new ArrayList<Rect>());
            }
            // The height grows to the text's bottom plus bottom padding, but never below what
            // RelativeLayout measured for the children.
            int height = Math.max(getMeasuredHeight(), mTextHeight + getPaddingBottom());
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        List<Rect> obstacles = new ArrayList<>();
        // GONE children take no space, so they do not push text aside.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                obstacles.add(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
            }
        }
        int height = breakLines(r - l, obstacles);
        // The height used by onMeasure did not yet know where the children are.
        if (height != mTextHeight) {
            mTextHeight = height;
            // The next measure pass uses the cached height, which now matches the placed children.
            // The height is then equal on the next layout, so the loop stops.
            requestLayout();
        }
    }

    /**
     * Splits the text into lines of {start, end, x, baseline}, each line as wide as the room left
     * beside the obstacles at its height. Returns the bottom of the last line.
     */
    private int breakLines(int width, List<Rect> obstacles) {
        mLines.clear();
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // Each line gets the full font height, from ascent to descent.
        int lineHeight = fm.descent - fm.ascent;
        int y = getPaddingTop();
        int start = 0;
        // The width check stops an endless loop before the view has a size.
        while (start < mText.length() && width > 0) {
            int left = getPaddingLeft();
            int right = width - getPaddingRight();
            boolean beside = false;
            for (Rect rect : obstacles) {
                // An obstacle matters only if it overlaps this line's vertical band.
                if (rect.top < y + lineHeight && rect.bottom > y) {
                    beside = true;
                    // Text goes on the wider side. Example: in a 300px row with no padding, a rect
                    // from 0 to 100 leaves 0 on its left and 200 on its right, so left becomes
                    // 100.
                    if (rect.left - left < right - rect.right) {
                        left = Math.max(left, rect.right);
                    } else {
                        right = Math.min(right, rect.left);
                    }
                }
            }
            // A gap narrower than one line height is skipped by moving down a line with the same
            // start.
            if (beside && right - left < lineHeight) {
                y += lineHeight;
                continue;
            }
            int newline = mText.indexOf('\n', start);
            int end = newline < 0 ? mText.length() : newline;
            // An empty paragraph takes no characters. Otherwise at least one character is taken
            // even if it does not fit, so start always moves forward.
            int count = end == start ? 0 : Math.max(1, mPaint.breakText(mText.substring(start, end), true, right - left, null));
            if (count > 0) {
                mLines.add(new int[]{start, start + count, left, y - fm.ascent});
            }
            start += count;
            // Steps over the '\n' once the paragraph up to it is used. A blank line still moves y
            // down.
            if (start == newline) {
                start++;
            }
            y += lineHeight;
        }
        return y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int[] line : mLines) {
            canvas.drawText(mText, line[0], line[1], line[2], line[3], mPaint);
        }
    }
}
