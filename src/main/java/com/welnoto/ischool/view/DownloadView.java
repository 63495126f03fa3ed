/*
 * Draws a small circular progress indicator: a grey ring with a blue arc that sweeps clockwise
 * from the top as progress grows, and in the centre either two vertical bars or a filled triangle,
 * depending on the status. The constructor converts fixed dp sizes to pixels and reads the first
 * status from the layout. setProgress and setStatus store a value and invalidate the view, so the
 * next onDraw repaints from the stored fields. onDraw centres the canvas on the size recorded by
 * onSizeChanged, then draws the ring and then the icon with one shared Paint.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welnoto.ischool.R;

public class DownloadView extends View{

    /**
     * Only STATUS_ING gets the two bars; any other status value, not only STATUS_PAUSE, draws the
     * triangle.
     */
    public static final int STATUS_ING = 0;//进行中
    public static final int STATUS_PAUSE = 1;//暂停

    private int status;//控件状态
    /**
     * drawCircle reads this as a percentage: each unit adds 3.6 degrees of arc, so 100 closes the
     * ring. No clamping is applied.
     */
    private int mProgress;

    private float mViewSize;
    private float mViewWidth;
    private float mViewHeight;
    private int mIconWidth;

    private int mIconHeight;

    private int mIconPadding;

    private int mRadius;

    private Paint mPaint;
    private RectF mRectF;
    private Path mPath;

    private Bitmap mBitmapBg;



    public DownloadView(Context context) {
        this(context,null);
    }

    public DownloadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadView);
        // Index 0 is the first attribute of the DownloadView styleable; when it is absent the view
        // starts in STATUS_ING.
        status = typedArray.getInt(0, STATUS_ING);
        typedArray.recycle();
        //默认尺寸转换
        mViewSize = dp2px(26);
        mIconWidth = dp2px(2);
        mIconHeight = dp2px(10);
        mIconPadding = dp2px(5);
        mRadius = dp2px(12);
        //初始化画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath = new Path();
        // Bounds of the progress arc. They are centred on the origin because onDraw first moves
        // the canvas origin to the view's centre, and they match the ring of radius mRadius.
        mRectF = new RectF(-mRadius, -mRadius, mRadius, mRadius);
    }

    public int getProgress(){
        return mProgress;
    }


    /**
     * 设置当前进度值
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    /**
     * 控制下载状态
     */
    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    public int getStatus(){
        return status;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw takes the centre from these sizes, not from the measured dimensions.
        mViewWidth = w;
        mViewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getRealWidth(widthMeasureSpec), getRealHeight(heightMeasureSpec));
    }

    /**
     * dp转px
     */
    private int dp2px(float dpValue) {
        // The cast truncates: at density 1.5, 5dp is 7.5px and becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private int getRealWidth(int widthMeasureSpec){
        int realWidth;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size =MeasureSpec.getSize(widthMeasureSpec);
        // wrap_content gets the 26dp default plus padding, capped by the parent limit;
        // UNSPECIFIED gets it uncapped and EXACTLY takes the spec size as is.
        if (mode == MeasureSpec.AT_MOST) {
            realWidth = (int) (getPaddingLeft() + getPaddingRight() + mViewSize);
            realWidth = Math.min(realWidth, size);
        }else if (mode == MeasureSpec.UNSPECIFIED) {
            realWidth = (int) (getPaddingLeft() + getPaddingRight() + mViewSize);
        }else {
            realWidth = size;
        }
        return realWidth;
    }

    private int getRealHeight(int heightMeasureSpec){
        int realHeight;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size =MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            // Same rule as getRealWidth. For example, at density 2 with no padding the default is
            // 52px, so an AT_MOST limit of 40 gives 40.
            mViewHeight = getPaddingTop() + getPaddingBottom() + mViewSize;
            realHeight = Math.min((int) mViewHeight, size);
        }else if (mode == MeasureSpec.UNSPECIFIED) {
            realHeight = (int) (getPaddingTop() + getPaddingBottom() + mViewSize);
        }else {
            realHeight = size;
        }
        return realHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //平移画布
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        // The order matters: drawCircle leaves the shared paint in STROKE style with a 2dp width,
        // and the bars in drawIcon rely on that.
        drawCircle(canvas);
        drawIcon(canvas);
    }

    /**
     * 绘制圆形
     */
    private void drawCircle(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#cccccc"));
        mPaint.setStrokeWidth(dp2px(2));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(0, 0, mRadius, mPaint);

        mPaint.setColor(Color.parseColor("#2f98e9"));
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives 90 degrees, a
        // quarter ring ending on the right.
        canvas.drawArc(mRectF, -90f, (float) (mProgress * 3.6), false, mPaint);
    }

    /**
     * 绘制中心图标
     */
    private void drawIcon(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#999999"));
        if (status == STATUS_ING) {
            //绘制两个竖条
            canvas.drawLine(-mIconPadding / 2, -mIconHeight / 2, -mIconPadding / 2, mIconHeight / 2, mPaint);
            // Bars sit at plus and minus half of mIconPadding; at density 2 that is x = -5 and 5,
            // running from y = -10 to 10.
            canvas.drawLine(mIconPadding / 2, -mIconHeight / 2, mIconPadding / 2, mIconHeight / 2, mPaint);
        } else {
            //绘制三角形
            mPaint.setStyle(Paint.Style.FILL);
            mPath.reset();
            // The left edge sits 1dp further left and the tip 2dp further right than the bars. At
            // density 2 the corners are at x = -7, y = -10 and 10, and the tip is at x = 9, y = 0.
            mPath.moveTo(-mIconPadding / 2 - dp2px(1), -mIconHeight / 2);
            mPath.lineTo(mIconPadding / 2 + dp2px(2), 0);
            mPath.lineTo(-mIconPadding / 2 - dp2px(1), mIconHeight / 2);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
