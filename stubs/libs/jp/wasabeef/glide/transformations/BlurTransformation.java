// Stand-in for glide-transformations 2.x (jp.wasabeef:glide-transformations, for Glide 3): blurs the
// bitmap with a box blur of the given radius, across and then down.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] across = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                across[y * width + x] = average(pixels, y * width, 1, x, width);
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixels[y * width + x] = average(across, x, width, y, height);
            }
        }
        // The pool is not used here; glide-transformations takes the result bitmap from it.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The mean colour of the pixels within the radius of index i on the line of n pixels from start. */
    private int average(int[] pixels, int start, int step, int i, int n) {
        int a = 0, r = 0, g = 0, b = 0, count = 0;
        for (int j = Math.max(0, i - mRadius); j <= Math.min(n - 1, i + mRadius); j++, count++) {
            int color = pixels[start + j * step];
            a += color >>> 24;
            r += (color >> 16) & 0xff;
            g += (color >> 8) & 0xff;
            b += color & 0xff;
        }
        return (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + mRadius + ")";
    }
}
