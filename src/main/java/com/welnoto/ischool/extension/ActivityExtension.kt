package com.welnoto.ischool.extension

import android.app.Activity
import android.widget.EditText

/**
 * Focuses the field and shows the soft keyboard for it.
 */
fun Activity.showSKB(editText: EditText) = editText.showSKB()
