/*
 * ImageView that hands all zoom and pan handling to a PhotoViewAttacher made in its constructor.
 * Setting a new drawable or changing the view size calls update(), which resets the photo to fit
 * centred.
 */
package com.welnoto.ischool.view.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 可双指缩放、双击放大、拖动查看的图片
 */
public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher switches this view to MATRIX scale type and installs itself as the touch
        // listener, so another setOnTouchListener call would replace it.
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The first call comes from the ImageView constructor, before the attacher exists.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fitted base matrix, so any zoom is dropped and the photo is
        // fitted again.
        mAttacher.update();
    }
}
