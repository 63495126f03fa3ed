/*
 * Gives an image view a pressed look by tinting its pixels. Each constructor installs the shared
 * touch listener, which darkens the image on press and restores it on release or cancel through
 * changeLight.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageViewButton extends AppCompatImageView {

    public ImageViewButton(Context context) {
        super(context);
        setOnTouchListener(onTouchListener);
    }

    public ImageViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(onTouchListener);
    }

    public ImageViewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(onTouchListener);
    }

    /**
     * Field initializers run before each constructor body, so this listener already exists when
     * the constructors pass it to setOnTouchListener.
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    ImageView view = (ImageView) v;
                    //darken the image
                    changeLight(view, -60);
                    break;
                }
                case MotionEvent.ACTION_UP:  {
                    ImageView view = (ImageView) v;
                    //clear the overlay
                    changeLight(view, 0);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    ImageView view = (ImageView) v;
                    //clear the overlay
                    changeLight(view, 0);
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling, such
            // as click listeners, still runs.
            return false;
        }
    };

    /**
     * 图片变亮或变暗
     *
     * @param view
     * @param brightness 亮度
     */
    private void changeLight(ImageView view, int brightness) {
        // The 4x5 matrix is row-major. Red, green and blue each keep their value and add
        // brightness from the fifth column, while alpha passes unchanged. With -60, a red of 200
        // becomes 140; with 0 the matrix is the identity, which undoes the darkening.
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0,
                1, 0, brightness, 0, 0, 0, 1, 0});
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
