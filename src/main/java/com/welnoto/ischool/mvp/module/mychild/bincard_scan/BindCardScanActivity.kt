/*
 * Binds a card number to a user: the screen shows the user's name, and the number can be typed or
 * filled in from a scan result before being sent to the presenter. The presenter reports back
 * through showError or setSuccess. On success, the bound number goes back to the caller under
 * EXTRA_CARD_NUM and the screen closes. The ids, name and starting number come from intent extras
 * and are read lazily on first use.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.extension.updateCursorLocation
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_bind_card_scan.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

class BindCardScanActivity : ActivityBase(), BindCardScanContract.BindCardScanView {

    companion object {
        private const val EXTRA_USER_ID = "bind_card_scan.uid"
        private const val EXTRA_USER_NAME = "bind_card_scan.user_name"
        private const val EXTRA_SCHOOL_ID = "bind_card_scan.school_id"
        const val EXTRA_CARD_NUM = "bind_card_scan.card_num"
        /**
         * onActivityResult fills the field only for results with this code; the caller's own code
         * is the separate requestCode passed to start.
         */
        private const val REQUEST_CODE = 0

        fun start(activity: Activity, requestCode: Int, userId: Long, schoolId: Long, userName: String, cardNum: String) {
            activity.startActivityForResult<BindCardScanActivity>(requestCode,
                    EXTRA_USER_ID to userId,
                    EXTRA_SCHOOL_ID to schoolId,
                    EXTRA_USER_NAME to userName,
                    EXTRA_CARD_NUM to cardNum)
        }
    }

    val userId: Long by lazy {
        // A missing extra gives 0L, which is passed unchanged to setCard.
        intent.getLongExtra(EXTRA_USER_ID, 0L)
    }

    val username: String by lazy {
        intent.getStringExtra(EXTRA_USER_NAME) ?: ""
    }

    val schoolId: Long by lazy {
        intent.getLongExtra(EXTRA_SCHOOL_ID, 0L)
    }

    val presenter: BindCardScanPresenterImpl by lazy {
        BindCardScanPresenterImpl(this)
    }

    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    override fun getContentViewLayoutID() = R.layout.activity_bind_card_scan

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.child_info_bind_card)
        titleBar.setLeftButtonAsFinish(this)
        text_name.text = username

        // 扫描
        scan_btn.onClick {
            // What happens after the camera permission is granted or denied is left to
            // CameraPermissionConsumer.
            rxPermissions
                    .request(Manifest.permission.CAMERA)
                    .subscribe(CameraPermissionConsumer(this@BindCardScanActivity))
        }

        // 绑定
        bind_btn.onClick {
            // The text is sent untrimmed, and an empty field is still passed to the presenter.
            val cardNum = edit_text_num.text.toString()
            presenter.setCard(userId, schoolId, cardNum)
        }

        // 显示卡号
        showCard(intent.getStringExtra(EXTRA_CARD_NUM))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result returns here, so the field keeps its current text.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE -> {
                // A missing intent or "result" extra reaches showCard as null, which clears the
                // field.
                showCard(data?.extras?.getString("result"))
            }
        }
    }

    // 显示扫码数据
    private fun showCard(cardNum: String?) {
        edit_text_num.setText(cardNum ?: "")
        edit_text_num.updateCursorLocation()
        edit_text_num.showSKB()
    }

    // 操作-错误
    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    // 操作-成功并返回
    override fun setSuccess(number: String) {
        val intent = Intent()
        // The number reported by the presenter is returned, which need not match the typed text.
        intent.putExtra(EXTRA_CARD_NUM, number)
        setResult(Activity.RESULT_OK, intent)

        ToastyUtil.showInfo(getString(R.string.bind_card_success))
        finish()
    }
}
