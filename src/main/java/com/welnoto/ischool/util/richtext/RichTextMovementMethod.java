/*
 * Decides per touch whether a link lies under the finger: touches on a ClickableSpan go to
 * LinkMovementMethod, which highlights and clicks the link, and every other touch clears the
 * selection and is left unhandled.
 */
package com.welnoto.ischool.util.richtext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link clicks for rich text, letting touches outside the links through to the views around, so a
 * list row keeps its own clicks.
 */
public class RichTextMovementMethod extends LinkMovementMethod {

    private static RichTextMovementMethod sInstance;

    /**
     * Lazily creates one shared instance, so every TextView using it shares the same object.
     */
    public static RichTextMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new RichTextMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout != null) {
            // Turns the touch point into layout coordinates: the total padding (which includes
            // compound drawables) is subtracted and the scroll offset is added.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-width range at the offset finds any ClickableSpan that covers that character.
            if (buffer.getSpans(offset, offset, ClickableSpan.class).length > 0) {
                return super.onTouchEvent(widget, buffer, event);
            }
        }
        // Clears any highlight from an earlier press, and returning false leaves the touch
        // unhandled here.
        Selection.removeSelection(buffer);
        return false;
    }
}
