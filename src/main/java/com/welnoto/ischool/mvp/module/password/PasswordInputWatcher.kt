/*
 * Hooks an Anko text-watcher block so each edit to a password field toggles the title bar's right
 * button text in CheckPasswordActivity.
 */
package com.welnoto.ischool.mvp.module.password

import android.view.View
import com.welnoto.ischool.R
import com.welnoto.ischool.view.TitleView
import org.jetbrains.anko.sdk27.coroutines.__TextWatcher

/**
 * Typed as Function1 so an instance can be passed where Anko expects a `__TextWatcher.() -> Unit`
 * block.
 */
internal class PasswordInputWatcher(private val activity: CheckPasswordActivity) : Function1<__TextWatcher, Unit> {
    override fun invoke(textWatcher: __TextWatcher) {
        // Show the title bar's right button text only while something has been typed
        textWatcher.afterTextChanged { editable ->
            if (editable.toString().isNotEmpty()) {
                activity.findViewById<TitleView>(R.id.titleBar).setRightButtonTextVisibility(View.VISIBLE)
            } else {
                // INVISIBLE keeps the button's layout space, so the title bar does not shift when
                // the field is cleared.
                activity.findViewById<TitleView>(R.id.titleBar).setRightButtonTextVisibility(View.INVISIBLE)
            }
        }
    }
}
