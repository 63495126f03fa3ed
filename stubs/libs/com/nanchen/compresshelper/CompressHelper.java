// Stand-in for CompressHelper 1.0.x (com.nanchen.android:CompressHelper): scales an image down to fit the
// maximum size and writes it in the chosen format and quality into the destination directory.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressHelper {

    private static CompressHelper sDefault;

    private float mMaxWidth = 720;
    private float mMaxHeight = 960;
    private int mQuality = 80;
    private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
    private String mDestinationDirectoryPath;

    private CompressHelper(Context context) {
        mDestinationDirectoryPath = new File(context.getCacheDir(), "CompressHelper").getAbsolutePath();
    }

    public static CompressHelper getDefault(Context context) {
        if (sDefault == null) {
            sDefault = new CompressHelper(context.getApplicationContext());
        }
        return sDefault;
    }

    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Not an image: " + file);
        }
        float scale = Math.min(1, Math.min(mMaxWidth / options.outWidth, mMaxHeight / options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (scale * options.inSampleSize * 2 <= 1) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);

        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = mFormat == Bitmap.CompressFormat.PNG ? ".png" : mFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File result = new File(mDestinationDirectoryPath, (dot > 0 ? name.substring(0, dot) : name) + "_compressed" + extension);
        result.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(result)) {
            scaled.compress(mFormat, mQuality, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + result, e);
        }
        return result;
    }

    public static class Builder {

        private final CompressHelper mHelper;

        public Builder(Context context) {
            mHelper = new CompressHelper(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            mHelper.mMaxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            mHelper.mMaxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            mHelper.mQuality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            mHelper.mFormat = format;
            return this;
        }

        public Builder setDestinationDirectoryPath(String path) {
            mHelper.mDestinationDirectoryPath = path;
            return this;
        }

        public CompressHelper build() {
            return mHelper;
        }
    }
}
