/*
 * Bitmap helpers that decode image bytes down to a size limit, rotate a bitmap, and write one to a
 * JPEG file.
 */
package com.welnoto.ischool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

    /**
     * 解码图片，长边缩小到不超过maxSize
     */
    public static Bitmap decodeByteArray(byte[] data, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Halve while the result would still reach maxSize, e.g. 3000x2000 with maxSize 1000:
        // 3000/2=1500 gives sample 2, 3000/4=750 stops, so decoding gives 1500x1000.
        while (longSide / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Null when the bytes are not a decodable image.
        if (bitmap == null) {
            return null;
        }
        longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A power-of-two sample seldom lands exactly on maxSize, so the rest is scaled smoothly:
        // 1500x1000 times 1000/1500 gives 1000x667.
        if (longSide > maxSize) {
            float scale = (float) maxSize / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same object when the size is unchanged, and
            // recycling it then would destroy the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * 顺时针旋转指定角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Multiples of 360, e.g. 720 or -360, return the same bitmap; any other angle returns a
        // new one, and the caller still owns the input.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以JPEG保存；recycle为true时保存后回收图片
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath, int quality, boolean recycle) {
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            CoderHelper.close(fos);
            // This runs in finally, so with recycle set the bitmap is recycled even when saving
            // fails; the stream is closed first.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
