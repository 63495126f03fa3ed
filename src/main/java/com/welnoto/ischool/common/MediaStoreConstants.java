package com.welnoto.ischool.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welnoto.ischool.model.MediaModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shared static state for picking images and videos; the lists and items live for the whole
 * process and are cleared only by the reset methods.
 */
public class MediaStoreConstants {

    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    public static final int BUCKET_SELECT_IMAGE_CODE = 1000;
    public static final int BUCKET_SELECT_VIDEO_CODE = 2000;

    public static Uri URI_CameraPhoto;          //系统相机回调后的原图存储uri地址

    public static ArrayList<MediaModel> SelectedImageList = new ArrayList<MediaModel>();
    public static MediaModel SelectedVideoItem = null;

    public static ArrayList<MediaModel> TempImageList = new ArrayList<MediaModel>();
    public static boolean IS_SELECTED_VIDEO = false;                             //是否是选择视频操作
    public static MediaModel TempVideoItem = null;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Limits are in KB; 8 * 1024 KB is 8 MB.
     */
    public static int SELECTED_IMAGE_SIZE_IN_KB = 8 * 1024;          //8M
    public static int SELECTED_VIDEO_SIZE_IN_KB = 8 * 1024;          //8M
    public static int MAX_MEDIA_LIMIT = 9;                             //最大选择图片或视频个数


    public static long calcMediaFileSize_KB(File file) {
        return file.length() / 1024;
    }

    /**
     * Returns the size only when it exceeds the limit, otherwise 0, so a non-zero result means too
     * large.
     */
    public static long calcMediaFileSize(File file, boolean isImage) {
        long size_KB = file.length() / 1024;
        // Second division turns KB into MB, e.g. 9437184 bytes gives 9216 KB, then 9; the KB
        // figure is what gets compared with the KB limit.
        size_KB = size_KB / 1024;

        int limitSize = isImage ? SELECTED_IMAGE_SIZE_IN_KB : SELECTED_VIDEO_SIZE_IN_KB;

        if (file.length() / 1024 > limitSize) {
            return size_KB;
        }

        return 0;
    }

    @SuppressLint("SimpleDateFormat")
    public static String calcMediaVideoFileDuration(int duration) {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        d.setTime(duration);

        return sdf.format(d);
    }

    /**
     * 更新文件系统
     */
    public static void updateMedia(Activity activity, String path) {
        if (!TextUtils.isEmpty(path)) {
            MediaScannerConnection.scanFile(activity, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        }

        //广播系统，通知图片更新
        if (URI_CameraPhoto != null) {
            // Sent whenever a camera photo URI is kept, whether or not path was given.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, URI_CameraPhoto));
        }
    }

    public static void resetMediaConstntsSelectItemAndList() {
        SelectedImageList.clear();
        SelectedVideoItem = null;
    }

    public static void resetMediaConstntsTempItemAndList() {
        TempImageList.clear();
        TempVideoItem = null;
    }
}
