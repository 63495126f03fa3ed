package com.welnoto.ischool.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The icon font of the icon text views, read once from assets/iconfont.ttf. Without that asset the
 * default typeface is used.
 */
public class FontCustomHelper {

    private static final String FONT_PATH = "iconfont.ttf";
    private static FontCustomHelper sInstance;
    private Typeface mTypeface;

    public static synchronized FontCustomHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FontCustomHelper();
        }
        return sInstance;
    }

    public Typeface getTypeface(Context context) {
        if (mTypeface == null) {
            // A missing or unreadable asset makes createFromAsset throw. DEFAULT is then cached,
            // so the asset is not tried again.
            try {
                // The application context keeps the cached typeface from holding on to an
                // activity.
                mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                mTypeface = Typeface.DEFAULT;
            }
        }
        return mTypeface;
    }
}
