/*
 * Creates the app's local files under the external app files directory, falling back to internal
 * files when external storage is unavailable; temp files go to the internal cache. Chat files sit
 * in one folder per owner, e.g. audio/42/ for user 42, and get unique names from
 * File.createTempFile. Every creator returns null instead of throwing when a directory or file
 * cannot be made.
 */
package com.welnoto.ischool.util;

import android.content.Context;

import com.welnoto.ischool.common.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 应用的本地文件：临时文件、聊天的语音和图片、开屏广告图片
 */
public class LocalStorageHelper {

    private static File getDir(String name) {
        Context context = Environment.getAppContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        // exists is checked first because mkdirs returns false for a directory that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * 在缓存目录下新建临时文件，suffix为null时用".tmp"；失败时返回null
     */
    public static File createTempFile(String suffix) {
        try {
            return File.createTempFile("tmp", suffix, Environment.getAppContext().getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File createFile(String dirName, String owner, String suffix) {
        File dir = getDir(dirName + File.separator + owner);
        if (dir == null) {
            return null;
        }
        try {
            // The millisecond time is the prefix and createTempFile adds a random part, so two
            // files made in the same millisecond still get different names.
            return File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix, dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File createChatAudioFile(String owner) {
        return createFile("audio", owner, ".amr");
    }

    public static File createChatAudioFile(long uid) {
        return createChatAudioFile(String.valueOf(uid));
    }

    public static File createChatImageFile(String owner) {
        return createFile("image", owner, ".jpg");
    }

    public static File createChatImageFile(long uid) {
        return createChatImageFile(String.valueOf(uid));
    }

    /**
     * 开屏广告图片，每次覆盖同一个文件
     */
    public static File createAdImageFile() {
        File dir = getDir("ad");
        // Only the path is returned; whoever writes the image creates the file and replaces any
        // earlier one.
        return dir == null ? null : new File(dir, "ad_image");
    }
}
