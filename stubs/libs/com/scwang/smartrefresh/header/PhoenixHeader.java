// Stand-in for SmartRefreshHeader 1.1.x's PhoenixHeader: a band in the primary colour with a sun that
// rises as the layout is pulled down.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class PhoenixHeader extends PullHeader {

    private final Paint mSunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhoenixHeader(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(17, 187, 255));
        mSunPaint.setColor(Color.rgb(255, 221, 68));
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mSunPaint.setColor(colors[1]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 5f;
        canvas.drawCircle(getWidth() / 2f, getHeight() - radius - (getHeight() - 2 * radius) / 2 * mPercent,
                radius * mPercent, mSunPaint);
    }
}
