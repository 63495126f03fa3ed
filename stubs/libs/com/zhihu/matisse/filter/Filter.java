// Stand-in for Matisse 0.5.x: a rule that refuses some files when the user picks them.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;

import java.io.File;

public abstract class Filter {

    /**
     * @return why the file cannot be picked, shown to the user, or null when it can
     */
    public abstract String filter(Context context, MimeType type, File file);
}
