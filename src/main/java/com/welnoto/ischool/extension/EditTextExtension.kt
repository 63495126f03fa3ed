/*
 * Extensions that move an EditText's cursor and hide or show its soft keyboard, reaching the input
 * method manager through the app context.
 */
package com.welnoto.ischool.extension

import android.text.Selection
import android.text.Spannable
import android.widget.EditText
import com.welnoto.ischool.App
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.uiThread

/**
 * EditText的光标定位
 */
fun EditText.updateCursorLocation(index: Int = text.length)
        = Selection.setSelection(text as Spannable, index)

fun EditText.hideSKB() {
    App.getAppContext()?.inputMethodManager?.hideSoftInputFromWindow(this.windowToken, 0)
}

fun EditText.showSKB() {
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
    doAsync {
        // Waits 100 ms off the UI thread, then shows the keyboard back on it, after the focus
        // request above.
        Thread.sleep(100)
        uiThread {
            App.getAppContext()?.inputMethodManager?.showSoftInput(this@showSKB, 0)
        }
    }
}
