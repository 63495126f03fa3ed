/*
 * A Matisse filter that rejects JPEG files larger than mMaxSize bytes with a message; other types
 * and smaller files pass with null.
 */
package com.welnoto.ischool.util;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;

import java.io.File;
import java.util.Locale;

/**
 * 选图时拒绝超过maxSize字节的JPEG图片
 */
public class JPEGSizeFilter extends Filter {
    private final int mMaxSize;

    public JPEGSizeFilter(int maxSize) {
        mMaxSize = maxSize;
    }

    @Override
    public String filter(Context context, MimeType type, File file) {
        if (type == MimeType.JPEG && file.length() > mMaxSize) {
            // Whole megabytes by integer division: 5242880 shows 5M, while a 1.5 MB limit shows
            // 1M.
            return String.format(Locale.CHINA, "图片不能超过%dM", mMaxSize / 1024 / 1024);
        }
        return null;
    }
}
