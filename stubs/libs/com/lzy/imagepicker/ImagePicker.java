// Stand-in for lzy ImagePicker 0.6.x (com.lzy.widget:imagepicker): the picker's settings, read by
// ImageGridActivity, and the crop it applies to a single picked image.
package com.lzy.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePicker {

    private static ImagePicker sInstance;

    private ImageLoader mImageLoader;
    private boolean mShowCamera = true;
    private boolean mCrop = true;
    private boolean mSaveRectangle;
    private int mSelectLimit = 9;
    private CropImageView.Style mStyle = CropImageView.Style.RECTANGLE;
    private int mFocusWidth = 280;
    private int mFocusHeight = 280;
    private int mOutPutX = 800;
    private int mOutPutY = 800;

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return mShowCamera;
    }

    public void setShowCamera(boolean showCamera) {
        mShowCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        mCrop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        mSaveRectangle = saveRectangle;
    }

    public int getSelectLimit() {
        return mSelectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        mSelectLimit = selectLimit;
    }

    public void setStyle(CropImageView.Style style) {
        mStyle = style;
    }

    public void setFocusWidth(int focusWidth) {
        mFocusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        mFocusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        mOutPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        mOutPutY = outPutY;
    }

    /**
     * With crop on and a single image to pick, cuts the middle of the image at path to the focus box's
     * proportions (a circle for the circle style, unless rectangles are saved), scales it to the output
     * size and saves it in directory.
     *
     * @return the path of the image to return to the caller
     */
    public String crop(String path, File directory) throws IOException {
        // This stub crops without the user; the library opens a crop screen where the user moves
        // the image under the focus box.
        if (!mCrop || mSelectLimit != 1) {
            return path;
        }
        Bitmap source = BitmapFactory.decodeFile(path);
        int width = Math.min(source.getWidth(), source.getHeight() * mFocusWidth / mFocusHeight);
        int height = Math.min(source.getHeight(), source.getWidth() * mFocusHeight / mFocusWidth);
        Bitmap output = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height), mOutPutX, mOutPutY, true);
        boolean circle = mStyle == CropImageView.Style.CIRCLE && !mSaveRectangle;
        if (circle) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(output, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            output = Bitmap.createBitmap(mOutPutX, mOutPutY, Bitmap.Config.ARGB_8888);
            new Canvas(output).drawOval(0, 0, mOutPutX, mOutPutY, paint);
        }
        directory.mkdirs();
        File file = new File(directory, "IMG_CROP_" + System.currentTimeMillis() + (circle ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            output.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
