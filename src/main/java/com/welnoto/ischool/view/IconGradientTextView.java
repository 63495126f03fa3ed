/*
 * A text view that always renders with the typeface from FontCustomHelper and, when the gradient
 * flag is set, paints its text with a vertical colour gradient. Only the two-argument constructor
 * reads the flag and both colours. The other constructors keep the field defaults, so the flag
 * stays false and no gradient is drawn.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.FontCustomHelper;

/**
 * 自定义iconfont显示
 */
public class IconGradientTextView extends AppCompatTextView {

    private boolean isGradient;//是否渐变?
    private int topColor;     //渐变起始色
    private int bottomColor;  //渐变结束色

    public IconGradientTextView(Context context)
    {
        super(context);
    }

    public IconGradientTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        //读取布局中的自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Gradient);
        // Indices 0, 4 and 1 of the Gradient styleable give the flag, the start colour and the end
        // colour; the defaults are off, black and white.
        isGradient = ta.getBoolean(0,false);
        topColor = ta.getColor(4,Color.BLACK);
        bottomColor = ta.getColor(1,Color.WHITE);
        ta.recycle();
    }

    public IconGradientTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if(isGradient){
            TextPaint textPaint = getPaint();
            // Rebuilt on each layout so that it spans the current height: with height 60, y = 0
            // uses topColor, y = 30 a half blend and y = 60 bottomColor.
            Shader shader = new LinearGradient(0,0,0,getHeight(),
                    topColor, bottomColor, Shader.TileMode.REPEAT);
            // The shader replaces the flat text colour for everything this paint draws.
            textPaint.setShader(shader);
        }
    }

    @Override
    public Typeface getTypeface() {
        return FontCustomHelper.getInstance().getTypeface(getContext());
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The argument is overwritten, so every call applies the FontCustomHelper typeface.
        tf = FontCustomHelper.getInstance().getTypeface(getContext());
        super.setTypeface(tf);
    }

}
