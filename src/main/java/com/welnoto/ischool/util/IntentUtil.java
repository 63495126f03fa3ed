package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

/**
 * Starts the app's screens. Map entries become extras under their keys, each value with its own
 * type (String, Long, a Serializable model...).
 */
public class IntentUtil {

    public static void newIntent(Context context, Class<?> cls) {
        newIntent(context, cls, null, 0, false);
    }

    public static void newIntent(Context context, Class<?> cls, Map<?, ?> params) {
        newIntent(context, cls, params, 0, false);
    }

    /**
     * With forResult set and an activity as the context, the result comes back to it under
     * requestCode.
     */
    public static void newIntent(Context context, Class<?> cls, Map<?, ?> params, int requestCode, boolean forResult) {
        Intent intent = new Intent(context, cls);
        putExtras(intent, params);
        // With forResult set and a non-activity context, this falls through to a plain start, and
        // no result comes back.
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return;
        }
        // Starting from a non-activity context needs NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void newIntentForResult(Activity activity, Class<?> cls, int requestCode) {
        newIntent(activity, cls, null, requestCode, true);
    }

    public static void newIntentForResult(Activity activity, Class<?> cls, int requestCode, Map<?, ?> params) {
        newIntent(activity, cls, params, requestCode, true);
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(Context context, String phone) {
        // ACTION_DIAL needs no call permission; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Plays a video url (or file:// uri) in a player app of the system.
     */
    public static void playVideo(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        try {
            // When no player app exists, a warning toast is shown instead of letting the exception
            // end the app.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastyUtil.showWarning("没有可以播放视频的应用");
        }
    }

    private static void putExtras(Intent intent, Map<?, ?> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            // Keys of any type are turned into their String form; a null key becomes "null".
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            // Parcelable is checked first for values that are both. Every other value must be
            // Serializable; a null value is put as a null extra.
            if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else {
                intent.putExtra(key, (Serializable) value);
            }
        }
    }
}
