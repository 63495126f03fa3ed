package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.welnoto.ischool.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Taking, picking and cropping photos. Results come back to the activity's onActivityResult under
 * 50 (camera), 60 (album) and 70 (crop).
 */
public class PhotoUtil {

    /**
     * These codes must not clash with the calling activity's own request codes.
     */
    private static final int REQUEST_CAMERA = 50;
    private static final int REQUEST_ALBUM = 60;
    private static final int REQUEST_CROP = 70;

    private static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";

    /**
     * Starts the camera and returns the uri that the photo will be written to.
     */
    public static Uri camera(Activity activity) {
        return camera(activity, REQUEST_CAMERA);
    }

    public static Uri camera(Activity activity, int requestCode) {
        Uri uri = newImageUri(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app can write to the content uri only with these grants.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return uri;
    }

    public static void getIconFromPhoto(Activity activity) {
        // The picked image's uri comes back as the data of the result Intent.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Crops the image to a 300x300 square; returns the uri that the crop will be written to.
     */
    public static Uri startPhotoZoom(Activity activity, Uri uri) {
        Uri output = newImageUri(activity);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // The crop is written to output instead of being returned as a bitmap in the result
        // Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
        return output;
    }

    /**
     * The file path of an image uri. A file uri gives its path; any other uri is copied into a
     * temporary file, whose path is returned. Null when the image cannot be read.
     */
    public static String getImageUrlFromActivityResult(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Non-file uris are copied so that callers always get a plain path. The copy stays in the
        // cache folder, and the caller owns it.
        File file = LocalStorageHelper.createTempFile(".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // Some providers return null instead of throwing; that is treated as unreadable.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // A failure while closing is only logged; the result already decided stays.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static Uri newImageUri(Activity activity) {
        // Each call makes a new file, so every capture or crop has its own target.
        return FileProvider.getUriForFile(activity, AUTHORITY, LocalStorageHelper.createTempFile(".jpg"));
    }
}
