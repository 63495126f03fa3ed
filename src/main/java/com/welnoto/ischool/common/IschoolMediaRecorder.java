package com.welnoto.ischool.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wraps one MediaRecorder around a caller-supplied Camera and preview Surface; mIsRecording guards
 * both photo capture and video recording, so only one of them runs at a time.
 */
public class IschoolMediaRecorder {
    public final static String TAG = IschoolMediaRecorder.class.getSimpleName();
    Context mContext;
    Camera mCamera = null;
    Surface mSurface = null;      //预览Surface
    MediaRecorder mRecorder = null;
    int mCameraMode = 0;
    volatile boolean mIsRecording = false;
    /**
     * Capture rotation in degrees; 90 is the baseline, so photos are rotated by
     * (mDisplayOrientation - 90), e.g. 270 gives a 180-degree turn and 90 gives none.
     */
    int mDisplayOrientation = 90;   //相机视频预览输出方向
    ICompleteCallback mRecorderCompleteCallback;

    public IschoolMediaRecorder() {
        mRecorder = new MediaRecorder();
    }

    public IschoolMediaRecorder(Context context, Camera camera, Surface surface) {
        mContext = context;
        mCamera = camera;
        mSurface = surface;
        mRecorder = new MediaRecorder();
    }

    public interface ICompleteCallback {
        void onComplete(boolean successed);
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * 释放录制器，并丢弃相机和Surface的引用
     */
    public void release() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }

        mSurface = null;

        mCamera = null;
    }

    public boolean getIsRecording() {
        return mIsRecording;
    }

    public int getCameraMode() {
        return mCameraMode;
    }

    /**
     * 设置回话拍摄模式，拍照或是录屏时不可切换拍摄模式
     */
    public void setCameraMode(int cameraMode) {
        // Switching while recording is only reported to the crash service, not refused; the mode
        // still changes.
        if (mIsRecording) CrashReport.postCatchedException(new CrashReportException("录制模式下不可切换模式", new RuntimeException()));
        this.mCameraMode = cameraMode;
    }

    public void changeDisplayOrientation(int degrees) {
        this.mDisplayOrientation = degrees;
    }

    public void takePicture(final Camera.PictureCallback callback) {
        // Ignored while a photo or video is in progress, so a second tap gets no callback at all.
        if (mIsRecording) return;

        mIsRecording = true;
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Rotation happens on the raw JPEG bytes; if it throws, the user sees a toast
                    // and the caller's callback is never invoked.
                    if (mDisplayOrientation != 90) {
                        try {
                            data = rotaingImage(data, mDisplayOrientation - 90);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "处理图像显示方向失败，请稍后重试或尝试竖屏拍摄。", Toast.LENGTH_LONG).show();
                            // This return skips the finally below, so the flag is cleared here to
                            // allow later captures and recordings.
                            mIsRecording = false;
                            return;
                        }
                    }

                    try {
                        callback.onPictureTaken(data, camera);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared even if the caller's callback throws, so the next capture is
                        // allowed.
                        mIsRecording = false;
                    }
                }
            });
        } catch (Exception e) {
            // takePicture threw before any callback could run, so the flag must be cleared here.
            mIsRecording = false;
            e.printStackTrace();
        }
    }

    /**
     * Writes the JPEG bytes to jpegOutPath; write failures are only printed, and the stream is not
     * closed when write throws.
     */
    public void takePicture(final String jpegOutPath) {
        takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File file = new File(jpegOutPath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    fos.write(data);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Decodes with a 720 limit passed to ImageUtil, rotates by angle and re-encodes at JPEG
     * quality 100; on any Throwable during rotation it returns the unrotated original bytes.
     */
    private byte[] rotaingImage(byte[] originData, int angle) throws IOException {
        byte[] resultData = null;
        Bitmap originBmp = null, returnBmp = null;
        ByteArrayOutputStream baos = null;
        originBmp = ImageUtil.decodeByteArray(originData, 720);
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);

            returnBmp = Bitmap.createBitmap(originBmp, 0, 0, originBmp.getWidth(), originBmp.getHeight(), matrix, true);

            originBmp.recycle();
            // Nulled so the finally block does not recycle it a second time.
            originBmp = null;

            baos = new ByteArrayOutputStream();
            returnBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            resultData = baos.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
            resultData = originData;
        } finally {
            if (originBmp != null) originBmp.recycle();
            if (returnBmp != null) returnBmp.recycle();
            if (baos != null) {
                baos.close();
            }
        }

        return resultData;
    }

    public void beginRecordVideo(String outputFilePath, int duration, ICompleteCallback callback) {
        if (mIsRecording) return;

        mIsRecording = true;
        mRecorderCompleteCallback = callback;
        try {
            // The camera must be unlocked before MediaRecorder can take it over.
            mCamera.unlock();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // 先用限制码率尝试，失败后再用默认配置重试一次
            boolean useLimitProfile = true;
            // Runs at most twice: first with the bitrate capped at 512000 bit/s, then once more
            // with the unmodified profile if prepare or start throws a RuntimeException.
            while (true) {
                // A fresh profile is fetched on each pass so the cap from the first pass does not
                // carry over.
                CamcorderProfile profile = CameraHelper.getBestCamcorderProfile();
                if (useLimitProfile) {
                    profile.videoBitRate = 512000;
                }
                mRecorder.setProfile(profile);

                mRecorder.setAudioEncodingBitRate(profile.audioBitRate);
                mRecorder.setAudioChannels(profile.audioChannels);
                mRecorder.setAudioSamplingRate(profile.audioSampleRate);
                mRecorder.setAudioEncoder(profile.audioCodec);

                // duration is in seconds; e.g. 15 becomes 15000 ms. Reaching it fires the info
                // listener, which ends recording as a success.
                mRecorder.setMaxDuration(duration * 1000);
                mRecorder.setOutputFile(outputFilePath);
                mRecorder.setOrientationHint(mDisplayOrientation);
                mRecorder.setPreviewDisplay(mSurface);
                mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                            onRecordComplete(true);
                        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
                            onRecordComplete(false);
                        } else {
                            Log.e(TAG, "mRecorder.setOnInfoListener.onInfo: what:" + what + " extra:" + extra);
                        }
                    }
                });

                mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        Log.e(TAG, "mRecorder.setOnErrorListener.onError: what:" + what + " extra:" + extra);
                        onRecordComplete(false);
                    }
                });

                try {
                    mRecorder.prepare();
                    mRecorder.start();
                    break;
                } catch (Exception e1) {
                    // The recorder is reset before the retry, and the camera and sources are set
                    // again so the second pass can re-apply every setting.
                    if (e1 instanceof RuntimeException && useLimitProfile) {
                        mRecorder.reset();
                        mRecorder.setCamera(mCamera);
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        useLimitProfile = false;
                        continue;
                    }

                    e1.printStackTrace();
                    onRecordComplete(false);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onRecordComplete(false);
        }
    }

    public void endRecordVideo() {
        // Does nothing unless a recording is in progress, so calling it twice reports completion
        // only once.
        if (mRecorder != null && mIsRecording) {
            try {
                mRecorder.stop();
                onRecordComplete(true);
            } catch (Exception e) {
                onRecordComplete(false);
            }
        }
    }

    /**
     * 录制完成收尾处理
     */
    private void onRecordComplete(boolean isSuccess) {
        try {
            mRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mIsRecording = false;
            mRecorderCompleteCallback.onComplete(isSuccess);
        }
    }
}
