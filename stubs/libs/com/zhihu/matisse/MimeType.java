// Stand-in for Matisse 0.5.x (com.zhihu.android:matisse): the kinds of file the picker can offer, told
// apart by file extension.
package com.zhihu.matisse;

import java.io.File;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * No GIF, BMP or WEBP here, which Matisse also lists.
 */
public enum MimeType {
    JPEG("jpg", "jpeg"),
    PNG("png"),
    MPEG("mpeg", "mpg"),
    MP4("mp4", "m4v"),
    QUICKTIME("mov"),
    THREEGPP("3gp", "3gpp"),
    MKV("mkv"),
    WEBM("webm"),
    AVI("avi");

    private final String[] mExtensions;

    MimeType(String... extensions) {
        mExtensions = extensions;
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, MKV, WEBM, AVI);
    }

    /** The type of the file, or null when it is none of these. */
    static MimeType of(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (MimeType type : values()) {
            for (String extension : type.mExtensions) {
                if (name.endsWith("." + extension)) {
                    return type;
                }
            }
        }
        return null;
    }
}
