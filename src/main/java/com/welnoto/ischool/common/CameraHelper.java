/*
 * Camera settings: opening the default camera without throwing, picking the preview size that best
 * fits a target, and choosing a recording profile.
 */
package com.welnoto.ischool.common;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import java.util.List;

/**
 * 拍照、录像用的相机参数
 */
public class CameraHelper {
    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * 后置摄像头；没有权限或被占用时为null
     */
    public static Camera getCamera() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 宽高比与w:h相差不超过0.1、高度最接近h的预览尺寸；没有比例相符的则只按高度选
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null) {
            return null;
        }
        // Example: w=1280 and h=720 give a target of 1.78. A 1920x1080 size (1.78) qualifies with
        // a difference of 360, and 1280x720 then wins with a difference of 0.
        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // The strict less-than keeps the earliest of equally close sizes.
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE && Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        // minDiff is still MAX_VALUE here, so the second pass chooses by height alone. An empty
        // list returns null.
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 上传用的录像配置：有480P用480P，否则用设备的最高配置
     */
    public static CamcorderProfile getBestCamcorderProfile() {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        }
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }
}
