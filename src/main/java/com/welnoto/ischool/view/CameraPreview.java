/*
 * A SurfaceView that shows a camera preview and triggers autofocus when touched. setCamera stores
 * the camera and its supported preview sizes. Touches before a camera is set end in the error
 * toast.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

public class CameraPreview extends SurfaceView {

	public static final String TAG = "CameraPreview";

	public CameraPreview(Context context) {
		super(context);
		init();
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Before Honeycomb a camera preview surface had to use push buffers.
	 */
	private void init() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	public Surface getSurface(){
		return getHolder().getSurface();
	}

	Camera.Size mPreviewSize;
	List<Camera.Size> mSupportedPreviewSizes;
	Camera mCamera;
	int mDisplayOrientation = 90;

	public void setCamera(Camera camera) {
		mCamera = camera;
		if (mCamera != null) {
			mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					mCamera.autoFocus(null);
				} catch (Exception e) {
					e.printStackTrace();
					ToastyUtil.showError("自动对焦失败！");
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
