/*
 * Scans a barcode from the live camera preview or from a picked image and finishes with its text.
 * Once the preview surface exists, the camera opens and asks for one frame. Each frame is decoded
 * from its luminance, and a miss schedules mRequestFrame to ask again after a pause, so frames
 * cycle until a code is found or the surface goes. Destroying the surface closes the camera and
 * cancels any pending request. A picked image is decoded from its ARGB pixels through the same
 * shared reader.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.welnoto.ischool.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 扫码界面：从相机预览帧或相册中选取的图片识别二维码/条码，识别出的文字放在"result"中返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String EXTRA_RESULT = "result";

    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    // 一帧识别失败后，隔这么久再取下一帧
    private static final long DECODE_INTERVAL = 500;

    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mHandler = new Handler();
    private Camera mCamera;

    /**
     * This re-arms a single preview callback; the null check covers a camera that was closed after
     * this was posted.
     */
    private final Runnable mRequestFrame = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null) {
                mCamera.setOneShotPreviewCallback(CaptureActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
        preview.getHolder().addCallback(this);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.capture_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any failure here, including a device without a camera, releases whatever was opened
            // and shows a toast. The screen stays open, so picking from the album still works.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // The callback is one-shot, so only one frame is decoded at a time; onPreviewFrame
            // asks for the next one.
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void closeCamera() {
        // The pending request is removed first so mRequestFrame cannot re-arm a camera that is
        // being released.
        mHandler.removeCallbacks(mRequestFrame);
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read on each frame so the luminance source matches the buffer; the
        // whole frame is used, with no crop and no mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false));
        if (text != null) {
            finishWithResult(text);
        } else {
            // A frame with no code waits DECODE_INTERVAL, 500 ms, before the next frame is
            // requested, so at most about two frames a second are decoded.
            mHandler.postDelayed(mRequestFrame, DECODE_INTERVAL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, or an intent without a URI returns silently with
        // no toast.
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // The pixels are copied as ARGB ints, one per pixel, which RGBLuminanceSource
                // turns into gray values.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (text != null) {
            finishWithResult(text);
        } else {
            // This toast is shown for an unreadable image, a failed read and an image with no code
            // alike.
            Toast.makeText(this, R.string.capture_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private String decode(LuminanceSource source) {
        try {
            // Only NotFoundException is caught. The reader is reset after each attempt, found or
            // not, before the next frame or image uses it.
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    private void finishWithResult(String text) {
        // The decoded text goes back to the caller under EXTRA_RESULT with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        finish();
    }
}
