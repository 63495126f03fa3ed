// Stand-in for SmartRefreshHeader 1.1.x's MaterialHeader: a white disc whose ring closes as the layout is
// pulled down and stays closed while it refreshes, on the primary colour.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class MaterialHeader extends PullHeader {

    private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialHeader(Context context) {
        super(context);
        mDiscPaint.setColor(Color.WHITE);
        mRingPaint.setColor(Color.rgb(0, 150, 136));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mRingPaint.setColor(colors[1]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 5f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mDiscPaint);
        canvas.drawArc(cx - radius / 2, cy - radius / 2, cx + radius / 2, cy + radius / 2,
                -90, 360 * mPercent, false, mRingPaint);
    }
}
