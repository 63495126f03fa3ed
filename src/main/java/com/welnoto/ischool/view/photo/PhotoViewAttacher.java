/*
 * Shows an image through three matrices: mBaseMatrix fits it centred in the view, mSuppMatrix
 * holds the user's zoom and pan, and mDrawMatrix is their product handed to the ImageView. Touch
 * events feed a ScaleGestureDetector for pinch and a GestureDetector for drag, double tap and
 * single tap. Each handler changes mSuppMatrix and calls applyMatrix, which centres or clamps the
 * result. update() resets both matrices and has to run whenever the drawable or the view size
 * changes.
 */
package com.welnoto.ischool.view.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放手势：图片先居中完整显示，双指缩放或双击在 1 到 3 倍之间放大，
 * 放大后可拖动，单击时把点击位置交给 OnPhotoTapListener
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    /**
     * Limits apply to the user zoom in mSuppMatrix on top of the fitted size, not to the pixel
     * scale of the image.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    public interface OnPhotoTapListener {
        /**
         * @param x 点击位置在图片宽度上的比例，0 到 1
         * @param y 点击位置在图片高度上的比例，0 到 1
         */
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // Clamps each step so the total stays within 1 to MAX_SCALE; for example,
                        // at 2.5 a factor of 1.5 would reach 3.75, so it becomes 3 / 2.5 = 1.2.
                        float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags only pan while zoomed in; at scale 1 the image fits and is kept centred
                // anyway.
                if (getScale() > 1f) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x it zooms to exactly 2x around the tap, and at 2x or more it returns to
                // the fitted view; for example, at 1.5x the factor is 2 / 1.5 ≈ 1.33.
                if (getScale() < DOUBLE_TAP_SCALE) {
                    float factor = DOUBLE_TAP_SCALE / getScale();
                    mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                } else {
                    mSuppMatrix.reset();
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // The tap is turned into fractions of the displayed image, and taps outside the
                // image are ignored.
                if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * 图片或视图大小变化后重新居中完整显示
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int width = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int height = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // Without a sized drawable, or before the view has a size, the base matrix stays the
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zoomed in, drags move the photo rather than the pager around it.
        if (v.getParent() != null) {
            // Multi-finger touches are also kept from the parent, so a pinch that starts at scale
            // 1 is not taken by it.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consumes the event, so the view's own click handling does not receive it.
        return true;
    }

    /**
     * Reads only the x scale; every postScale here uses equal x and y factors, so the two match.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The drawable's intrinsic bounds mapped through the full draw matrix, giving where it
        // appears in view coordinates.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the photo from being dragged past its edges, then shows it.
     */
    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = fit(rect.left, rect.right, mImageView.getWidth());
            float dy = fit(rect.top, rect.bottom, mImageView.getHeight());
            // The correction goes into mSuppMatrix so it persists to the next gesture, and into
            // mDrawMatrix for this frame.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /**
     * An image no larger than the view is centred: with size 100 and span 0..60, the shift is (100
     * - 60) / 2 - 0 = 20. A larger image only closes gaps: span 10..210 gives -10, span -150..50
     * gives 50, and span -50..150 gives 0.
     */
    private static float fit(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
