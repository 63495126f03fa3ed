/*
 * Sends four kinds of message through one private show method. When called off the main thread,
 * show re-posts itself there, then picks the matching Toasty style. Every toast uses the context
 * stored by Utils and Toast.LENGTH_SHORT.
 */
package com.welnoto.ischool.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welnoto.ischool.common.Toasty;

/**
 * Shows the app's messages as short Toasty toasts. Callable from any thread: the toast is shown on
 * the main thread.
 */
public class ToastyUtil {

    /**
     * Private codes passed from the public methods to show; any value other than the first three
     * falls through to the warning style.
     */
    private static final int ERROR = 0;
    private static final int INFO = 1;
    private static final int SUCCESS = 2;
    private static final int WARNING = 3;

    /**
     * Bound to the main looper, so work posted from other threads runs where toasts can be shown.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showError(String msg) {
        show(ERROR, msg);
    }

    public static void showInfo(String msg) {
        show(INFO, msg);
    }

    public static void showSuccess(String msg) {
        show(SUCCESS, msg);
    }

    public static void showWarning(String msg) {
        show(WARNING, msg);
    }

    private static void show(final int type, final String msg) {
        // A thread with no looper gets null here, so it is posted to the main thread too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The repost calls show again on the main thread, so the check passes and the
                    // toast is built there.
                    show(type, msg);
                }
            });
            return;
        }
        switch (type) {
            case ERROR:
                Toasty.error(Utils.getContext(), msg, Toast.LENGTH_SHORT, true).show();
                break;
            case INFO:
                Toasty.info(Utils.getContext(), msg, Toast.LENGTH_SHORT, true).show();
                break;
            case SUCCESS:
                Toasty.success(Utils.getContext(), msg, Toast.LENGTH_SHORT, true).show();
                break;
            default:
                Toasty.warning(Utils.getContext(), msg, Toast.LENGTH_SHORT, true).show();
                break;
        }
    }
}
