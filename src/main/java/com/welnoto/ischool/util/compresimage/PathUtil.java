/*
 * Both methods make a new .jpg temp file through LocalStorageHelper; one returns its path and the
 * other the File.
 */
package com.welnoto.ischool.util.compresimage;

import com.welnoto.ischool.util.LocalStorageHelper;

import java.io.File;

/**
 * Where compressed images go: new temporary files.
 */
public class PathUtil {

    public static String getSavePath() {
        return LocalStorageHelper.createTempFile(".jpg").getPath();
    }

    public static File getTempPath() {
        return LocalStorageHelper.createTempFile(".jpg");
    }
}
