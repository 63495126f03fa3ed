/*
 * Runs an in-app camera screen that takes a photo or records a video and hands the resulting file
 * path back to the caller through the activity result. The static start methods put mode, duration
 * and video flags into the intent; beforeInit reads them and falls back to the system capture
 * intent if the recorder cannot be constructed. The preview surface callback opens the camera,
 * builds an IschoolMediaRecorder bound to it, configures parameters and starts preview, and
 * releases everything when the surface goes away. Button clicks take a picture or start and stop
 * recording, and each capture opens a preview activity. onActivityResult either returns the
 * confirmed file or deletes a rejected video.
 */
package com.welnoto.ischool.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.CameraHelper;
import com.welnoto.ischool.common.HandlerEx;
import com.welnoto.ischool.common.IschoolMediaRecorder;
import com.welnoto.ischool.common.MediaStoreConstants;
import com.welnoto.ischool.util.FileHelper;
import com.welnoto.ischool.util.ImageUtil;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.CameraPreview;

import java.io.File;
import java.util.List;

/**
 * 拍照/录像界面，相机不可用时退回到系统拍照
 */
public class CameraActivity extends ActivityBase {
    public static final String TAG = "CameraActivity";
    /**
     * Key for the launch mode. PHOTO_TAG (0) and VIDEO_TAG (1) are also passed straight to
     * setCameraMode through initModel, where 0 means photo and any other value means video.
     */
    public static final String START_TAG = "startTag";
    public static final int VIDEO_TAG = 1;
    public static final int PHOTO_TAG = 0;
    /**
     * 是否允许录像
     */
    public static final String EXTRA_ALLOW_VIDEO = "allow_video";
    /**
     * 允许最长录制多少秒
     */
    public static final String EXTRA_ALLOW_VIDEO_DURATION = "allow_video_duration";
    /**
     * 允许照相数量
     */
    public static final String EXTRA_ALLOW_IMAGE_COUNT = "allow_image_count";
    /**
     * 输出文件类型，对应EXTRA_MEDIA_TYPE_*
     */
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    /**
     * 输出文件路径
     */
    public static final String EXTRA_FILES_PATH = "files_path";
    /**
     * 如果是视频文件会多一个URI
     */
    public static final String EXTRA_FILES_URI = "files_uri";
    /**
     * 输出文件类型 图片
     */
    public static final int EXTRA_MEDIA_TYPE_IMAGE = 0;
    /**
     * 输出文件类型 视频
     */
    public static final int EXTRA_MEDIA_TYPE_VIDEO = 1;
    /**
     * 输出文件类型 多张图片
     */
    public static final int EXTRA_MEDIA_TYPE_PHOTOS = 2;
    public static final int RESULT_CODE_IMAGE_AND_VIDEO_SELECT_ACTIVITY = -2;
    /**
     * Its max is the allowed duration in seconds and its progress is set to the remaining seconds,
     * so the bar drains from full to empty while recording.
     */
    @BindView(R.id.pbRecordLength)
    ProgressBar pbRecordLength;
    @BindView(R.id.mIv_CameraFlash)
    ImageView mMIvCameraFlash;
    @BindView(R.id.mRL_Pictures)
    RelativeLayout mMRLPictures;
    @BindView(R.id.mRL_Switch)
    RelativeLayout mMRLSwitch;
    @BindView(R.id.camera_backpress)
    ImageView mTopLeftBackPress;
    @BindView(R.id.camera_ok)
    ImageView mVOk;
    @BindView(R.id.camera_pictures)
    ImageView mVPictures;
    @BindView(R.id.camera_record_time)
    TextView mVRecordTime;
    @BindView(R.id.camera_time_container)
    LinearLayout mVRecordTimeCont;
    @BindView(R.id.camera_red_dot)
    ImageView mVRedDot;
    @BindView(R.id.camera_switch)
    ImageView mVSwitch;
    /**
     * Camera
     */
    Camera mCamera;

    /**
     * 录相类
     */
    IschoolMediaRecorder mRecorder;
    /**
     * 摄像头配置预览
     */
    @BindView(R.id.surface_view_preview)
    CameraPreview mPreview;
    /**
     * 最后输出的文件路径
     */
    String mLastOutFilePath;
    /**
     * 最后输出的文件URI
     */
    Uri mLastOutUri;


    /**
     * 屏幕方向监听
     */
    OrientationEventListener mOrientationEventListener;


    /**
     * 录象开始时间
     */
    long mRecordStartTime;


    /**
     * 记录当前屏幕方向
     */
    int mCurrentScreenOrientation = 90;


    /**
     * 是否允许录像
     */
    boolean mAllowVideo = true;
    /**
     * 允许照相数量
     */
    int mAllowImageCount = 9;
    /**
     * 允许最长录制多少秒
     */
    private int mMaxDuration = 30;
    /**
     * 最大录制30s
     */
    private static final int MAX_DURATION = 30;

    /**
     * Holds the START_TAG extra (default PHOTO_TAG). It decides which buttons init shows, the
     * recorder mode chosen in surfaceCreated, and whether the switch button comes back after a
     * recording.
     */
    private int initModel;

    /**
     * 录制视频，最长录制MAX_DURATION秒
     *
     * @param activity
     * @param requestCode
     */
    public static void startOnlyVideo(Activity activity, int requestCode) {
        // Uses MAX_DURATION, so the recording limit is 30 seconds.
        startOnlyVideo(activity, requestCode, MAX_DURATION);
    }

    /**
     * 录制视频
     * @param activity
     * @param requestCode
     * @param maxDuration
     */
    public static void startOnlyVideo(Activity activity, int requestCode, int maxDuration) {
        // Video-only launch: VIDEO_TAG makes init hide and disable the pictures and switch
        // buttons, so the screen cannot leave video mode.
        Intent intent = getStartIntent(activity, true);
        intent.putExtra(START_TAG, VIDEO_TAG);
        intent.putExtra(EXTRA_ALLOW_VIDEO_DURATION, maxDuration);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * 启动视频和拍照模式
     *
     * @param activity
     * @param requestCode
     */
    public static void startPhotoVideo(Activity activity, int requestCode) {
        // Starts in photo mode with video allowed; the switch button stays visible so the user can
        // toggle to recording.
        Intent intent = getStartIntent(activity, true);
        intent.putExtra(START_TAG, PHOTO_TAG);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动照相
     *
     * @param activity
     * @param requestCode
     */
    public static void startOnlyPhoto(Activity activity, int requestCode) {
        // Same photo launch, but with EXTRA_ALLOW_VIDEO set to false.
        Intent intent = getStartIntent(activity, false);
        intent.putExtra(START_TAG, PHOTO_TAG);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Shared builder that targets this activity and stores the allow-video flag; callers add
     * START_TAG and other extras.
     */
    private static Intent getStartIntent(Activity activity, boolean isAllowVideo) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_ALLOW_VIDEO, isAllowVideo);
        return intent;
    }

    /**
     * Set by startSystemCamera. Both surface callbacks return early when it is true, so the in-app
     * camera is never opened or released while the system camera app is in use.
     */
    private boolean mSystemCameraMode = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_camera;
    }

    @Override
    protected int setStatusBarColor() {
        return getResourceColor(R.color.black1);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        // Missing extras fall back to video allowed, 9 images, 30 seconds and photo mode.
        mAllowVideo = intent.getBooleanExtra(EXTRA_ALLOW_VIDEO, true);
        mAllowImageCount = intent.getIntExtra(EXTRA_ALLOW_IMAGE_COUNT, 9);
        mMaxDuration = intent.getIntExtra(EXTRA_ALLOW_VIDEO_DURATION, MAX_DURATION);
        initModel = intent.getIntExtra(START_TAG, PHOTO_TAG);

        // Catching Throwable also covers Errors thrown by the constructor. In that case mRecorder
        // stays null and the system capture intent is launched instead.
        try {
            mRecorder = new IschoolMediaRecorder();
        } catch (Throwable e) {
            e.printStackTrace();
            startSystemCamera();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // Keeps the screen awake so a long preview or recording is not cut off by the display
        // timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Must match the duration the handler counts down from. For example, a max of 15 gives a
        // bar of 15 steps.
        pbRecordLength.setMax(mMaxDuration);

        // Only these two launch values change the buttons; any other value leaves the layout
        // defaults in place.
        if (initModel == VIDEO_TAG) {
            mVPictures.setVisibility(View.INVISIBLE);
            mVPictures.setClickable(false);
            mVSwitch.setVisibility(View.INVISIBLE);
            mVSwitch.setClickable(false);
        } else if (initModel == PHOTO_TAG) {
            mVPictures.setVisibility(View.VISIBLE);
            mVPictures.setClickable(true);
            mVSwitch.setVisibility(View.VISIBLE);
            mVSwitch.setClickable(true);
        }


        // Ties the camera's open and close cycle to the preview surface's lifetime rather than to
        // activity lifecycle calls.
        mPreview.getHolder().addCallback(mSurfaceHolderCallback);

        // Forwards raw sensor degrees (0–359, or unknown) to the activity method, which maps them
        // to one of four orientations.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                CameraActivity.this.onOrientationChanged(orientation);
            }
        };
        mOrientationEventListener.enable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sensor callbacks so they no longer reach this destroyed activity.
        mOrientationEventListener.disable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a video-mode recording is running, back, search and home are consumed (return
        // true) and a toast asks the user to stop first; other keys fall through to the default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode ||
                KeyEvent.KEYCODE_SEARCH == keyCode ||
                KeyEvent.KEYCODE_HOME == keyCode) {
            // 相机模式 1 为录像
            if (mRecorder != null && mRecorder.getCameraMode() == 1 && mRecorder.getIsRecording()) {
                Toast.makeText(this, "请先停止录制！", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the annotated views and click handlers to this activity's layout.
        ButterKnife.bind(this);
    }

    /**
     * Pushes the mode to the recorder, then swaps the UI. Mode 0 shows the pictures area and the
     * shutter icon, with the switch offering video. Any other value hides the pictures area and
     * shows the record-start icon. It is called on every surfaceCreated, so a recreated surface
     * resets to the launch mode.
     */
    private void setCameraMode(int v) {
        mRecorder.setCameraMode(v);
        // 相机模式 0 为拍照
        if (v == 0) {
            findViewById(R.id.mRL_Pictures).setVisibility(View.VISIBLE);
            mVPictures.setVisibility(View.VISIBLE);
            mVSwitch.setImageResource(R.mipmap.video_switch);
            mVOk.setImageResource(R.mipmap.camera_take);
        } else {
            findViewById(R.id.mRL_Pictures).setVisibility(View.INVISIBLE);
            mVPictures.setVisibility(View.INVISIBLE);
            mVSwitch.setImageResource(R.mipmap.camera_switch);
            mVOk.setImageResource(R.mipmap.video_start);
        }
    }

    /**
     * 设置录像模式
     */
    private void setRecordingMode(boolean b) {
        // true records the start time read by getCurrentRecSeconds, fills the bar and posts the
        // first tick. false hides the timer; it re-shows the switch only for photo launches, so a
        // video-only screen keeps it hidden.
        if (b) {
            mVSwitch.setVisibility(View.INVISIBLE);
            mVOk.setImageResource(R.mipmap.video_stop);
            mVRecordTimeCont.setVisibility(View.VISIBLE);
            mVRedDot.setVisibility(View.VISIBLE);
            mRecordStartTime = System.currentTimeMillis();
            pbRecordLength.setVisibility(View.VISIBLE);
            pbRecordLength.setProgress(mMaxDuration);
            mHandler.sendEmptyMessage(1);
        } else {
            if (initModel == PHOTO_TAG) mVSwitch.setVisibility(View.VISIBLE);
            mVOk.setImageResource(R.mipmap.video_start);
            mVRecordTimeCont.setVisibility(View.INVISIBLE);
            pbRecordLength.setVisibility(View.GONE);
        }
    }


    /**
     * Message 1 is a 500 ms tick. Each tick writes the remaining seconds, toggles the red dot (one
     * full blink per second) and sets the bar. It reposts only while time is positive and the
     * recorder still reports recording, so the loop ends on its own when recording stops.
     */
    final Handler mHandler = new HandlerEx<CameraActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            CameraActivity activity = (CameraActivity) getActivity();
            if (msg.what == 1) {
                // Example: with a 30 s limit and 12.7 s elapsed, getCurrentRecSeconds gives 12 and
                // the label shows 18. If elapsed reaches the limit, time is 0 or less and no
                // further tick is posted.
                int time = mMaxDuration - activity.getCurrentRecSeconds();
                activity.mVRecordTime.setText("还可以录制" + time + "秒");
                int vis = (activity.mVRedDot.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE;
                activity.mVRedDot.setVisibility(vis);
                activity.pbRecordLength.setProgress(time);
                if (time > 0 && activity.mRecorder.getIsRecording())
                    activity.mHandler.sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is answered both by the photo preview screen and by the system capture intent
        // from startSystemCamera; request 1 is the video preview screen.
        switch (requestCode) {
            case 0://拍照--预览返回
                // Returns the captured image path as type IMAGE. A non-OK result leaves the screen
                // open so another shot can be taken.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_IMAGE);
                    intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case 1://拍视频--预览返回
                // OK returns the path and the FileProvider URI as type VIDEO. Result 0 (the value
                // of RESULT_CANCELED) deletes the temporary video, ignoring any error, and keeps
                // the screen open. Other codes do nothing.
                switch (resultCode) {
                    case RESULT_OK:
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_VIDEO);
                        intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                        intent.putExtra(EXTRA_FILES_URI, mLastOutUri);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 0:
                        try {
                            File fileF = new File(mLastOutFilePath);
                            if (fileF.exists())
                                fileF.delete();
                        } catch (Exception e) {
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 点击按钮事件
     */
    @OnClick({R.id.camera_switch, R.id.camera_backpress, R.id.camera_ok, R.id.camera_pictures})
    public void onClick(View v) {
        // mRecorder is null when its construction failed, so every button except back is ignored;
        // the branches below dereference it without checks.
        if (mRecorder == null && v.getId() != R.id.camera_backpress) return;
        switch (v.getId()) {
            case R.id.camera_switch://切换视频/拍照转换
                // Mode switching is refused during recording; otherwise the mode toggles between 0
                // and 1.
                if (mRecorder.getIsRecording()) {
                    Toast.makeText(this, "录制模式下不可切换模式", Toast.LENGTH_SHORT).show();
                    return;
                }
                setCameraMode(mRecorder.getCameraMode() == 0 ? 1 : 0);
                break;
            case R.id.camera_backpress://返回
                // Back is blocked only during a running video-mode recording, matching the key
                // handling in onKeyDown.
                if (mRecorder != null && mRecorder.getCameraMode() == 1 && mRecorder.getIsRecording()) {
                    Toast.makeText(this, "请先停止录制！", Toast.LENGTH_SHORT).show();
                } else finish();
                break;
            case R.id.camera_ok://使用/摄像
                // Photo mode returns at the break inside this block, so the recording code below
                // runs only in video mode.
                if (mRecorder.getCameraMode() == 0) {
                    // The picture arrives asynchronously. The JPEG bytes are decoded, rotated,
                    // re-saved to a new temporary file and then shown in the preview screen.
                    mRecorder.takePicture(new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            if (data != null) {
                                File file = LocalStorageHelper.createTempFile(".jpg");
                                Bitmap temp = null;
                                try {
                                    // OutOfMemoryError is only logged and temp stays null, so
                                    // nothing is saved and no toast appears. Any other exception
                                    // shows a toast and abandons the shot.
                                    temp = ImageUtil.decodeByteArray(data, 720);
                                    Log.e(TAG, temp.getWidth()+","+temp.getHeight());
                                } catch (OutOfMemoryError e) {
                                    Log.e(TAG, e.getMessage());
                                } catch (Exception e) {
                                    Toast.makeText(CameraActivity.this, "对照片进行方向校正发生错误,请重试!", Toast.LENGTH_SHORT).show();
                                    Log.e(TAG, e.getMessage());
                                    return;
                                }
                                if (temp != null) {
                                    // A 90 degree rotation, the same angle as the
                                    // setDisplayOrientation call in configCameraParameters.
                                    Bitmap out = ImageUtil.rotateBitmap(temp, 90);
                                    if (out != null) {
                                        try {
                                            // Saves at quality 80, the same value as
                                            // setJpegQuality. Only a true result records the path,
                                            // updates the media store and opens the preview with
                                            // request 0. The finally block recycles both bitmaps
                                            // whether saving succeeds or throws.
                                            if (ImageUtil.saveBitmapToFile(out, file.getAbsolutePath().toString(), 80, true)) {
                                                mLastOutFilePath = file.getAbsolutePath();
                                                MediaStoreConstants.updateMedia(CameraActivity.this, mLastOutFilePath);
                                                Intent intent = new Intent(CameraActivity.this, CameraPreviewActivity.class);
                                                intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_IMAGE);
                                                intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                                                startActivityForResult(intent, 0);
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(CameraActivity.this, "保存照片发生错误,请重试!", Toast.LENGTH_SHORT).show();
                                            Log.e(TAG, e.getMessage());
                                        } finally {
                                            if (temp != null)
                                                temp.recycle();
                                            if (out != null)
                                                out.recycle();
                                        }
                                    }
                                }
                            }
                            else {
                                Toast.makeText(CameraActivity.this, "拍照时发生错误,请重试!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    break;

                }
                // The first press starts recording and a second press stops it. Starting requires
                // at least 10 MiB free (10 × 1024 × 1024 = 10,485,760 bytes).
                if (!mRecorder.getIsRecording()) {
                    if (FileHelper.getAvailableExternalStorageSize() < 10 * 1024 * 1024) {
                        Log.w(TAG, "FileHelper.getAvailableExternalStorageSize(): " + FileHelper.getAvailableExternalStorageSize());
                        Toast.makeText(this,
                                "SD卡存储空间不足，无法录制视频！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The path and FileProvider URI are stored in fields because both the
                    // completion callback and onActivityResult read them later.
                    File file = LocalStorageHelper.createTempFile(".mp4");
                    mLastOutFilePath = file.getAbsolutePath();
                    mLastOutUri = FileProvider.getUriForFile(this, "com.mzxztech.ziyanshuyuanteacher.provider", new File(mLastOutFilePath));
                    Log.i(TAG, "视频录制输出文件: " + mLastOutFilePath);
                    // The UI switches first so mRecordStartTime is set before recording begins;
                    // the completion callback measures the length from it.
                    setRecordingMode(true);
                    mRecorder.beginRecordVideo(mLastOutFilePath, mMaxDuration, new IschoolMediaRecorder.ICompleteCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            setRecordingMode(false);
                            if (success) {
                                // Whole seconds are truncated, so a 2.9 s clip counts as 2 and is
                                // rejected, while 3.0 s passes to the preview screen with request
                                // 1.
                                if (getCurrentRecSeconds() > 2) {
                                    Intent intent = new Intent(CameraActivity.this, CameraPreviewActivity.class);
                                    intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_VIDEO);
                                    intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                                    intent.putExtra(EXTRA_FILES_URI, mLastOutUri);
                                    startActivityForResult(intent, 1);
                                } else {
                                    Toast.makeText(CameraActivity.this, "录制视频不能小于2秒", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(CameraActivity.this, "非常抱歉，视频录制失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    mRecorder.endRecordVideo();
                }
                break;
        }
    }

    /**
     * Whole seconds since mRecordStartTime, truncated toward zero. It only means something after
     * setRecordingMode(true) has set the start time.
     */
    public int getCurrentRecSeconds() {
        return (int) ((System.currentTimeMillis() - mRecordStartTime) / 1000);
    }

    /**
     * 监听屏幕翻转
     *
     * @param orientation
     */
    public void onOrientationChanged(int orientation) {

        int screenOrientation = -1;

        // Bands: [330,360) and [0,30) give 90, [30,120) gives 180, [120,210) gives 270 and
        // [210,300) gives 0. The first band spans 60 degrees and the rest 90, and [300,330) plus
        // the unknown value -1 map to nothing. Example: 45 degrees gives 180.
        if (((orientation >= 0) && (orientation < 30)) || (orientation >= 330)) {
            screenOrientation = 90;
        } else if (((orientation >= 30) && (orientation < 120))) {
            screenOrientation = 180;
        } else if (((orientation >= 120) && (orientation < 210))) {
            screenOrientation = 270;
        } else if (((orientation >= 210) && (orientation < 300))) {
            screenOrientation = 0;
        }

        if (screenOrientation != -1) {
            // angles outside the tracked ranges keep the current orientation
            if (screenOrientation != mCurrentScreenOrientation) {
                mCurrentScreenOrientation = screenOrientation;
                Log.d(TAG, "onOrientationChanged: orientation=" + mCurrentScreenOrientation);
                if (mRecorder != null) {
                    mRecorder.changeDisplayOrientation(mCurrentScreenOrientation);
                }
            }
        }
    }

    /**
     * 摄像头预览回调
     */
    final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A camera left from an earlier surface is released before reopening. If no camera can
            // be obtained, the user is told to grant camera and audio permission and the screen
            // closes.
            if (mSystemCameraMode)
                return;
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            mCamera = CameraHelper.getCamera();

            if (null != mCamera) {
                mPreview.setCamera(mCamera);//surfaceCreated是新创建一个预览层,所以setPreview.

                // A new recorder replaces the one built in beforeInit and is bound to this camera
                // and the preview surface, so the recorder always matches the live camera.
                mRecorder = new IschoolMediaRecorder(CameraActivity.this, mCamera, mPreview.getSurface());
                setCameraMode(initModel);
                // A configuration failure is not fatal; preview is still attempted with whatever
                // parameters the camera already had.
                try {
                    //配置摄像机参数
                    configCameraParameters();
                } catch (Exception ce) {
                    Log.e(TAG, "configCameraParameters Exception", ce);
                    Toast.makeText(CameraActivity.this, "配置相机参数失败！", Toast.LENGTH_LONG).show();
                }

                try {
                    // The preview display must be attached before startPreview, and focus setup
                    // runs only once preview is live. Any failure here is reported with a toast
                    // but the screen stays open.
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                    startCameraConfig();
                } catch (Exception ce) {
                    Log.e(TAG, "startPreview Exception", ce);
                    Toast.makeText(CameraActivity.this, "启动相机预览失败！", Toast.LENGTH_LONG).show();
                }
            } else {
                ToastyUtil.showError("请到系统设置打开相机和录音权限！");
                finish();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed");
            if (mSystemCameraMode)
                return;
            // Teardown order: the recorder is released first while the camera is still valid, then
            // the preview is detached and stopped, and the camera is released and nulled so the
            // next surfaceCreated opens a fresh one.
            if (mCamera != null) {
                mRecorder.release();
                mCamera.setPreviewCallback(null);
                mPreview.setCamera(null);
                // Call stopPreview() to stop updating the preview surface.
                try {
                    mCamera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCamera.release();
                mCamera = null;

            }
        }
    };

    /**
     * 摄像头兼容性
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void configCameraParameters() {
        Camera.Parameters p = mCamera.getParameters();

        // Height is passed before width, in line with the 90 degree display rotation applied at
        // the end of this method.
        Camera.Size size = CameraHelper.getOptimalPreviewSize(p.getSupportedPreviewSizes(), mPreview.getHeight(), mPreview.getWidth());
        p.setPreviewSize(size.width, size.height);

        List<Integer> supportedPicFormats = p.getSupportedPictureFormats();
        // JPEG format and quality 80 are applied only when the camera lists JPEG as supported.
        if (supportedPicFormats.contains(ImageFormat.JPEG)) {
            p.setPictureFormat(ImageFormat.JPEG);
            p.setJpegQuality(80);
        }
        Camera.Size pictureSize = p.getPictureSize();

        //如果默认的照片尺寸的宽度小于预览尺寸的宽度
        //那么遍历所有支持的照片尺寸，取第一个宽度不小于预览宽度的照片尺寸
        if (pictureSize.width < size.width) {
            // Takes the first qualifying size in the camera's list order, not the closest.
            // Example: a default 640-wide picture with a 1280-wide preview picks the first listed
            // size at least 1280 wide. If none qualifies, the default picture size stays.
            for (Camera.Size item : p.getSupportedPictureSizes()) {
                // only find the first width not smaller than size.width
                // the height not check
                if (item.width >= size.width) {
                    pictureSize = item;
                    p.setPictureSize(pictureSize.width, pictureSize.height);
                    break;
                }
            }
        }

        // Applies all changes at once. A rejected parameter throws here and is caught by
        // surfaceCreated.
        mCamera.setParameters(p);

        // Rotates the preview 90 degrees for the portrait layout.
        mCamera.setDisplayOrientation(90);
    }

    /**
     * 启动控件集例如 fouces
     */
    private void startCameraConfig() {
        // Scans the supported focus modes in list order and picks the first one that is auto or
        // macro.
        Camera.Parameters p = mCamera.getParameters();
        //  实现相机的参数初始化

        List<String> focusModes = p.getSupportedFocusModes();   //  获取聚焦模式
        for (String mode : focusModes) {
            if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                p.setFocusMode(mode);//聚焦方式:自动聚焦/近景
                break;
            }
        }
    }

    /**
     * 调用系统拍照(兼容性)
     */
    private void startSystemCamera() {
        // The flag is set before anything else so the surface callbacks skip the in-app camera.
        // Every activity that can handle the capture intent is granted read and write access to
        // the FileProvider URI so it can write the file. The result comes back as request 0, whose
        // OK branch returns mLastOutFilePath as an image.
        mSystemCameraMode = true;
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        File file = LocalStorageHelper.createTempFile(".mp4");
        mLastOutFilePath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(this, "com.mzxztech.ziyanshuyuanteacher.provider", new File(mLastOutFilePath));

        List<ResolveInfo> resInfoList = getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            CameraActivity.this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 0);
    }
}
