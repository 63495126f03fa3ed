/*
 * Builds a view Intent for a local file served through the app's FileProvider, and checks whether
 * any activity can handle it.
 */
package com.welnoto.ischool.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.welnoto.ischool.BuildConfig;

import java.io.File;
import java.util.Locale;

/**
 * 用其他应用打开本地文件
 */
public class OpenFileUtil {

    /**
     * 按扩展名定类型的查看Intent；认不出的类型交给能打开任意文件的应用
     */
    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(Utils.getContext(), BuildConfig.APPLICATION_ID + ".provider", file),
                type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static boolean hasAppOpen(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities in the default category, which an implicit
        // startActivity requires.
        return !Utils.getContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
