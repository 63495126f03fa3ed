/*
 * An ImageView that draws a decoded handwriting bitmap stretched over the whole view, after its
 * normal image. init must run before the first draw with strokes, since it creates the Rect that
 * onDraw reuses. It also sets FIT_XY, so the slide and the strokes fill the same area.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.ImageView;

/**
 * A slide image with the teacher's handwriting drawn over it, stretched to the view.
 */
public class SilentSlideView extends ImageView {

    private Bitmap mHandwriting;
    private Rect mBounds;

    public SilentSlideView(Context context) {
        super(context);
    }

    public SilentSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        mBounds = new Rect();
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * The strokes as a base64 PNG; null or empty clears them.
     */
    public void updateHandwriting(String image) {
        // Cleared first, so a string that fails to decode leaves no strokes rather than the old
        // ones.
        mHandwriting = null;
        if (!TextUtils.isEmpty(image)) {
            try {
                byte[] data = Base64.decode(image, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which also draws
                // nothing.
                mHandwriting = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHandwriting != null) {
            // The bounds are reset on every draw to follow size changes. A null source rect
            // stretches the whole bitmap over them.
            mBounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mHandwriting, null, mBounds, null);
        }
    }
}
