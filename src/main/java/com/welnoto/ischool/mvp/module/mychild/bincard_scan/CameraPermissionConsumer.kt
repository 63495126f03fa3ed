package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import android.content.Intent
import com.dtr.zxing.activity.CaptureActivity
import io.reactivex.functions.Consumer

/**
 * Opens the code scanner once the camera permission is granted; the scanned number comes back to
 * BindCardScanActivity under request code 0 in the "result" extra.
 */
internal class CameraPermissionConsumer(private val activity: BindCardScanActivity) : Consumer<Boolean> {
    /**
     * A denied permission only shows an error, and the scanner is not opened.
     */
    override fun accept(granted: Boolean) {
        if (granted) {
            activity.startActivityForResult(Intent(activity, CaptureActivity::class.java), 0)
        } else {
            activity.showError("无法打开相机，请前往设置允许应用打开相机！")
        }
    }
}
