package com.welnoto.ischool.util;

import android.widget.EditText;

public class ViewUtil {

    /**
     * Puts the cursor after the last character.
     */
    public static void setCursorLocation(EditText editText) {
        // The cursor goes to the length of the current text, so an empty field puts it at 0.
        editText.setSelection(editText.getText().length());
    }
}
