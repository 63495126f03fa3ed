/*
 * Builds Toasts with a custom view. Each public variant only picks a colour resource and passes on
 * to custom, which lays out a rounded coloured LinearLayout holding an optional icon and the
 * message. The three-argument warning variant shows the icon by default. custom returns the toast
 * without showing it, so callers must call show.
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnoto.ischool.R;

/**
 * Toasts on a rounded background whose colour tells the kind of message, with an optional icon
 * before the text.
 */
public class Toasty {

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, R.color.util_toast_error, duration, withIcon);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, R.color.util_toast_info, duration, withIcon);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, R.color.util_toast_success, duration, withIcon);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return warning(context, message, duration, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, R.color.util_toast_warning, duration, withIcon);
    }

    private static Toast custom(Context context, CharSequence message, int colorId, int duration, boolean withIcon) {
        // Every view is built on the application context, so the layout holds no reference to the
        // Context that was passed in.
        Context appContext = context.getApplicationContext();
        // 12dp converted to pixels for this screen. At a density of 2 it is 24px, which gives 24px
        // side padding, 12px vertical padding, a corner radius of 24 and 12px between icon and
        // text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                appContext.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(appContext);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding);
        background.setColor(ContextCompat.getColor(appContext, colorId));
        layout.setBackground(background);

        if (withIcon) {
            ImageView icon = new ImageView(appContext);
            icon.setImageResource(R.drawable.util_toast_icon);
            icon.setPadding(0, 0, padding / 2, 0);
            layout.addView(icon);
        }
        TextView text = new TextView(appContext);
        text.setText(message);
        text.setTextColor(ContextCompat.getColor(appContext, R.color.util_toast_text));
        layout.addView(text);

        // makeText supplies the base toast and its duration. setView then replaces the default
        // view, so the message appears through the TextView built above.
        Toast toast = Toast.makeText(appContext, message, duration);
        toast.setView(layout);
        return toast;
    }
}
