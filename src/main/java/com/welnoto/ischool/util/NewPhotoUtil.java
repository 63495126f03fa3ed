/*
 * Delegates to PhotoUtil: takePicture starts the camera under request code 50, and PhotoUtil turns
 * the returned uri into a file path.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.net.Uri;

/**
 * 拍照：照片在onActivityResult的50中取回
 */
public class NewPhotoUtil {

    /**
     * 打开相机，返回照片将写入的uri
     */
    public static Uri takePicture(Activity activity) {
        return PhotoUtil.camera(activity);
    }

    public static String getImageUrlFromActivityResult(Activity activity, Uri uri) {
        return PhotoUtil.getImageUrlFromActivityResult(activity, uri);
    }
}
