/*
 * Drives password setting through an SMS verification code. The Source extra decides the title
 * texts and whether the phone number can be edited. Pressing send asks the presenter for an SMS.
 * On success, setSmsIdSuccess stores the returned id, starts a 60-second countdown and resets the
 * six single-character code boxes. Typing and deleting move focus through the boxes, and
 * currentIndex always marks the single enabled box. The confirm button appears only when the last
 * box and both password fields are filled. Confirming joins the code and sends it with the id to
 * the presenter, and success returns the mobile and password as the activity result.
 */
package com.welnoto.ischool.mvp.module.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.TitleView

import kotlinx.android.synthetic.main.activity_set_password.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.textChangedListener
import org.jetbrains.anko.startActivityForResult

class SetPasswordActivity : ActivityBase(), SetPasswordContract.SetPasswordView {

    /**
     * Read back from the intent extra, so startForResult must always supply one. A missing extra
     * makes the cast in source fail.
     */
    enum class Source { FORGET, INIT, CHANGE }

    companion object {

        const val EXTRA_SOURCE = "set_password.source"
        const val EXTRA_MOBILE = "set_password.mobile"
        const val EXTRA_PWD = "set_password.password"
        /**
         * In seconds. The timer below runs for TIME_COUNT * 1000 ms and ticks once per second.
         */
        const val TIME_COUNT = 60L

        fun startForResult(activity: Activity, requestCode: Int, mobile: String, source: Source) {
            activity.startActivityForResult<SetPasswordActivity>(requestCode, EXTRA_MOBILE to mobile, EXTRA_SOURCE to source)
        }

    }

    /**
     * onFinish swaps the countdown label back to the send button, which setSmsIdSuccess had hidden
     * and relabelled as retry.
     */
    private val timer = object : CountDownTimer(TIME_COUNT * 1000L, 1000L) {
        override fun onFinish() {
            findViewById<TextView>(R.id.count_down_timer).run {
                visibility = View.GONE
            }
            findViewById<Button>(R.id.send_sms_btn).run {
                visibility = View.VISIBLE
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.count_down_timer).run {
                // Integer division truncates, so 59 400 ms remaining displays as 59.
                text = getString(R.string.set_password_count_down_timer, millisUntilFinished / 1000)
            }
        }

    }

    /**
     * List order is the typing order, and currentIndex indexes into it.
     */
    private val codeViewList by lazy {
        listOf<EditText>(findViewById(R.id.sms_01), findViewById(R.id.sms_02), findViewById(R.id.sms_03),
                findViewById(R.id.sms_04), findViewById(R.id.sms_05), findViewById(R.id.sms_06))
    }

    val source by lazy {
        intent.getSerializableExtra(EXTRA_SOURCE) as Source
    }

    val presenter by lazy {
        SetPasswordPresenterImpl(this)
    }

    /**
     * SMS id from setSmsIdSuccess, passed to setPassword. It stays empty until a send succeeds.
     */
    var id = ""

    /**
     * Captured when send is pressed and later returned in the result.
     */
    var mobile = ""

    /**
     * Index of the only enabled code box, so input can only reach this box.
     */
    private var currentIndex = 0

    override fun getContentViewLayoutID() = R.layout.activity_set_password

    override fun init(savedInstanceState: Bundle?) {

        titleBar.setLeftButtonAsFinish(this)

        titleBar.setRightButtonText(getString(R.string.activity_ask_answer_sure))

        titleBar.setRightButtonOnClickListener {
            // Joins one character per box, so boxes holding 1, 2, 3, 4, 5, 6 give "123456". Empty
            // boxes add nothing.
            val sb = StringBuilder()
            codeViewList.forEach {
                sb.append(it.text)
            }
            val code = sb.toString()
            showLoading(this)
            presenter.setPassword(this.id, code, new_pwd_edit.text.toString(),
                    confirm_new_pwd_edit.text.toString())
        }

        // Kept hidden until updateCommitBtn finds every required field filled.
        titleBar.setRightButtonTextVisibility(View.INVISIBLE)

        phone_edit_text.setText(intent.getStringExtra(EXTRA_MOBILE) ?: "")

        when (source) {

            Source.FORGET -> {
                titleBar.setTitle(R.string.set_password_forget_title)
                title_view.text = getString(R.string.set_password_forget)
                title_tips_view.text = getString(R.string.set_password_tips)
                phone_edit_text.isEnabled = true
                edit_line.visibility = View.VISIBLE
            }

            Source.INIT -> {
                titleBar.setTitle(R.string.set_password_init_title)
                title_view.text = getString(R.string.set_password_init)
                title_tips_view.text = getString(R.string.set_password_tips)
                phone_edit_text.isEnabled = false
                edit_line.visibility = View.GONE
            }

            Source.CHANGE -> {
                titleBar.setTitle(R.string.set_password_change_title)
                title_view.text = getString(R.string.set_password_change)
                title_tips_view.text = getString(R.string.set_password_tips_change)
                phone_edit_text.isEnabled = false
                edit_line.visibility = View.GONE
            }

        }

        send_sms_btn.onClick {

            // Disabled while the request is pending, which blocks repeat requests. Both
            // setSmsIdFail and setSmsIdSuccess enable it again.
            send_sms_btn.isEnabled = false
            mobile = phone_edit_text.text.toString()
            presenter.getSms(mobile)

        }

        codeViewList.forEach { editText ->

            editText.textChangedListener {

                // Fires for every box, including programmatic setText(""). It acts on currentIndex
                // rather than on the box that changed, and it advances only when the text is
                // non-empty.
                afterTextChanged {

                    // a digit was typed: move focus to the next code box
                    if (it.toString().isNotEmpty())

                        // At the last box, index 5, there is no advance. Its content just feeds
                        // updateCommitBtn.
                        if (currentIndex + 1 < codeViewList.size) {
                            codeViewList[currentIndex+1].run {
                                isEnabled = true
                                requestFocus()
                            }
                            // The old box is disabled after the next one is enabled and focused,
                            // so exactly one box stays enabled.
                            codeViewList[currentIndex].isEnabled = false
                            currentIndex += 1
                        }

                    updateCommitBtn()

                }

            }

            // Consumes delete key-downs. With currentIndex 3 and box 3 empty, box 2 is cleared,
            // enabled and focused, box 3 is disabled, and currentIndex becomes 2. If box 3 has
            // text, it is only cleared.
            editText.setOnKeyListener { _, keyCode, event ->

                if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {

                    // delete on an empty box steps back to the previous one
                    (codeViewList[currentIndex].text?.toString() ?: "").length.run {
                        if (this == 0 && currentIndex > 0) {
                            codeViewList[currentIndex - 1].run {
                                isEnabled = true
                                requestFocus()
                                // The resulting empty text does not advance focus, but it does
                                // re-run updateCommitBtn and may hide confirm.
                                setText("")
                            }
                            codeViewList[currentIndex].isEnabled = false
                            currentIndex -= 1
                        } else if (this > 0) {
                            codeViewList[currentIndex].setText("")
                        }
                    }

                    true
                } else false

            }

        }

        new_pwd_edit.textChangedListener { afterTextChanged { updateCommitBtn() } }

        confirm_new_pwd_edit.textChangedListener { afterTextChanged { updateCommitBtn() } }

        // Focuses the phone field only when it is editable and empty. Otherwise focus goes to the
        // first code box.
        if (source == Source.FORGET && phone_edit_text.text.toString().isEmpty())
            showSKB(phone_edit_text)
        else
            showSKB(sms_01)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from updating views after the activity is destroyed.
        timer.cancel()
    }

    /**
     * get code failed
     */
    override fun setSmsIdFail(msg: String) {
        send_sms_btn.isEnabled = true
        ToastyUtil.showError(msg)
    }

    /**
     * get code successful
     */
    override fun setSmsIdSuccess(smsId: String) {

        // Kept for the setPassword call made by the confirm button.
        id = smsId

        send_sms_btn.visibility = View.GONE

        send_sms_btn.text = getString(R.string.set_password_sms_retry)
        send_sms_btn.isEnabled = true

        count_down_timer.visibility = View.VISIBLE

        timer.start()

        // Clears and resets the boxes so the new code starts at box 0. The cleared text triggers
        // no advance.
        codeViewList.forEachIndexed { index, editText ->
            editText.setText("")
            editText.isEnabled = index == 0
        }

        currentIndex = 0

        // Shows the keyboard on the first code box unless a password field currently has focus.
        if (new_pwd_edit.isFocused || confirm_new_pwd_edit.isFocused) {} else { showSKB(sms_01) }

    }

    /**
     * set password failed
     */
    override fun setPwdFail(msg: String) {
        stopLoading()
        ToastyUtil.showError(msg)
    }

    /**
     * set password successful
     */
    override fun setPwdSuccess(password: String) {
        stopLoading()
        // The mobile value is the one captured at the last send press. The password is the one the
        // presenter reported.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_MOBILE, mobile).putExtra(EXTRA_PWD, password))
        ToastyUtil.showSuccess(getString(R.string.modification_toast))
        finish()
    }

    private fun updateCommitBtn() {
        // Checks only the last code box, relying on the boxes being filled in order through
        // currentIndex.
        if (sms_06.text.toString().isNotEmpty() &&
                new_pwd_edit.text.toString().isNotEmpty() &&
                confirm_new_pwd_edit.text.toString().isNotEmpty()) {
            titleBar.setRightButtonTextVisibility(View.VISIBLE)
        } else {
            titleBar.setRightButtonTextVisibility(View.INVISIBLE)
        }
    }

}
