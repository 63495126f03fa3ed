/*
 * Records a voice clip and hands it back to the calling screen. A press on the voice area goes to
 * onTouchEventOur: the first press runs onViewClicked, which creates the file and starts an
 * AmrRecorder, and a later press stops it and passes the clip to takeAudioBack. Recorder callbacks
 * drive updateTime and upAudioLevel. takeAudioBack finishes with RESULT_OK, or resets the screen
 * through init() when there is no file or no duration. Back presses, onStop and onResume stop the
 * recorder or offer the save dialog. All paths share isRecord, audioFile, mDuration, time and
 * notUp.
 */
package com.welnoto.ischool.mvp.module.voice_homework;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.TitleView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class VoiceHomeworkActivity extends ActivityBase {
    private static final String TAG = "VoiceHomeworkActivity";

    /**
     * Result extra keys: RESULT_AUDIO carries the recorded File and RESULT_TIME carries the
     * formatted "mm:ss" string.
     */
    public static final String RESULT_AUDIO = "com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_AUDIO";
    public static final String RESULT_TIME = "com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_TIME";

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.tv_msg)
    TextView mTvMsg;
    @BindView(R.id.tv_start)
    TextView mTvStart;
    @BindView(R.id.iv_left_1)
    ImageView mIvLeft;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.iv_right_1)
    ImageView mIvRight;
    @BindView(R.id.iv_1)
    ImageView mIv1;
    @BindView(R.id.iv_2)
    ImageView mIv2;
    @BindView(R.id.iv_3)
    ImageView mIv3;
    @BindView(R.id.layout_time)
    RelativeLayout mLayoutTime;
    @BindView(R.id.layout_voice)
    RelativeLayout mLayoutVoice;
    @BindView(R.id.imageView)
    ImageView mIvStatus;
    @BindView(R.id.imageView_gif)
    ImageView mIvImage;

    /**
     * Pulses the alpha of mTvMsg; it is started in init(Bundle).
     */
    ValueAnimator animator;

    AmrRecorder amrRecorder;

    /**
     * audioFile is replaced on every new recording; time holds the last formatted duration;
     * mDuration holds the last reported duration in seconds, and takeAudioBack requires it to be
     * above zero.
     */
    File audioFile;
    String time;
    int mDuration;

    private MyHandler mHandler;
    /**
     * notUp is true from the ACTION_DOWN that starts a recording until the next ACTION_UP, and
     * decides whether the "release" hint shows.
     */
    private boolean notUp;
    private boolean isTooShort;
    /**
     * Set once the recorder reports it has started, so a later back press without a saved clip
     * shows the too-short warning.
     */
    boolean shouldShow = false;

    /**
     * Treats msg.obj as an Integer tick count, two ticks per second. For example, num 130 gives 65
     * seconds and "01:05", while num 7 is odd, so the time is skipped and 7 % 3 = 1 picks the
     * level-2 images. The WeakReference stops a queued message from keeping a closed activity
     * alive.
     */
    private static class MyHandler extends Handler {

        WeakReference<VoiceHomeworkActivity> mWeakReference;

        MyHandler(VoiceHomeworkActivity activity) {
            this.mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoiceHomeworkActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            // Unboxing throws if obj is null or not an Integer.
            int num = (int) msg.obj;
            if (num % 2 == 0) {
                int seconds = num / 2;
                if (seconds < 60) {
                    activity.time = String.format(Locale.getDefault(), "00:%02d", seconds);
                } else {
                    activity.time = String.format(Locale.getDefault(), "%02d:%02d", (seconds / 60), (seconds % 60));
                }
                activity.mTvTime.setText(activity.time);

                // While the finger is still down, the release hint wins over the maximum-length
                // warning.
                if (seconds >= 3 && activity.notUp) {
                    activity.mTvMsg.setVisibility(View.VISIBLE);
                    activity.mTvMsg.setText(ResourceHelper.getString(R.string.voice_homework_msg_release));
                } else if (seconds >= 290) {
                    activity.mTvMsg.setVisibility(View.VISIBLE);
                    activity.mTvMsg.setText(ResourceHelper.getString(R.string.voice_homework_max));
                } else {
                    activity.mTvMsg.setVisibility(View.GONE);
                }
            }

            // Cycles through the three left/right image pairs, one per tick.
            switch (num % 3) {
                case 0:
                    activity.mIvLeft.setImageResource(R.mipmap.voice_homework_left_1);
                    activity.mIvRight.setImageResource(R.mipmap.voice_homework_right_1);
                    activity.mIv1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    activity.mIvLeft.setImageResource(R.mipmap.voice_homework_left_2);
                    activity.mIvRight.setImageResource(R.mipmap.voice_homework_right_2);
                    activity.mIv1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    activity.mIvLeft.setImageResource(R.mipmap.voice_homework_left_3);
                    activity.mIvRight.setImageResource(R.mipmap.voice_homework_right_3);
                    activity.mIv1.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * hasFile comes from the "flag" extra and only changes the dialog wording: replace the
     * previous recording, or save a new one.
     */
    boolean hasFile = false;
    /**
     * Written only by the permission subscription callback.
     */
    private boolean flag;

    /**
     * The dialog cannot be dismissed by touch or back. Cancel finishes without setting a result,
     * and confirm goes through takeAudioBack's checks.
     */
    private void showCheckSaveDialog() {
        String title;
        if (hasFile) {
            title = "是否保存并替换上条录音？";
        } else {
            title = "是否保存当前录音？";
        }
        mDialog = new AlertDialog(this).builder();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setMsg(title)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                        finish();
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeAudioBack();
            }
        }).show();


    }

    private AlertDialog mDialog;

    /**
     * Returns the screen to its idle look after an error or a rejected clip, and resets num.
     */
    private void init() {
        mIvImage.setVisibility(View.GONE);
        mIvStatus.setImageResource(R.mipmap.voice_homework_record_start);
        mLayoutTime.setVisibility(View.GONE);
        mTvStart.setVisibility(View.VISIBLE);
        num = 0;
    }

    @Override
    public void onBackPressed() {
        // Only an active recording with a positive duration is stopped and offered for saving;
        // otherwise the screen simply closes.
        if (isRecord && amrRecorder != null && mDuration > 0) {
            isRecord = false;
            amrRecorder.stopRecord();
            //弹出选择提示
            showCheckSaveDialog();
        } else {
            if (shouldShow) {
                ToastyUtil.showWarning("录制时间太短！");
            }
            finish();
        }
    }

    /**
     * Keeps the screen open and idle when the file or duration is missing; on success both extras
     * are set and the activity finishes with RESULT_OK.
     */
    private void takeAudioBack() {
        if (audioFile == null) {
            ToastyUtil.showError("语音文件出错，请重试！");
            isRecord = false;
            init();
            return;
        }
        if (mDuration <= 0) {
            ToastyUtil.showWarning("录音时间太短！");
            isRecord = false;
            init();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(RESULT_AUDIO, audioFile);
        intent.putExtra(RESULT_TIME, time);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void init(Bundle bundle) {
        Intent intent = getIntent();
        // Type 0, 1 or 2 picks the title; any other value leaves the layout's title as it is.
        int type = intent.getIntExtra("type", 0);
        hasFile = intent.getBooleanExtra("flag", false);
        switch (type) {
            case 0:
                mTitleView.setTitle("语音班圈");
                break;
            case 1:
                mTitleView.setTitle("语音作业");
                break;
            case 2:
                mTitleView.setTitle("语音通知");
                break;
            default:
                break;
        }
        mTitleView.setLeftButtonText(getString(R.string.icon_arrowBleft_zh));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The animated image stays hidden until the recorder's onStart shows it.
        Glide.with(this).load(R.mipmap.voice_homework).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mIvImage);
        mIvImage.setVisibility(View.GONE);
        mIv1.setVisibility(View.VISIBLE);
        animator = ObjectAnimator.ofFloat(mTvMsg, "alpha", 1.0f, 0.3f);
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        // 300 repeats in REVERSE mode give 301 one-second passes before the pulse stops.
        animator.setRepeatCount(300);
        animator.start();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_voice_homework;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置界面保持长亮，防止熄屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If a file exists on return, for example after onStop stopped a recording, the user is
        // asked again whether to keep it.
        if (audioFile != null) {
            showCheckSaveDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //不再保持长亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops recording when the screen is no longer visible and clears isRecord, so onComplete
        // will not hand back the clip.
        if (amrRecorder != null) {
            amrRecorder.stopRecord();
            isRecord = false;
            mIvImage.setVisibility(View.GONE);
        }
    }

    /**
     * flag is reset first and is set only by the callback, so the return value reflects a result
     * delivered before subscribe returns.
     */
    private boolean checkAudioPermission() {
        flag = false;
        if (!isFinishing() && !isDestroyed()) {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            flag = aBoolean;
                        }
                    });
        }
        return flag;
    }

    /**
     * Returning true consumes the gesture so ACTION_UP arrives and can clear notUp. Without
     * permission it asks again and leaves the touch unconsumed.
     */
    @OnTouch(R.id.layout_voice)
    public boolean onTouchEventOur(MotionEvent event) {
        Log.e(TAG, "onTouchEventOur: " + event.getAction());
        if (checkAudioPermission()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.e(TAG, "onTouchEventOur: 按下");
                //录音
                if (isRecord) {
                    if (amrRecorder != null) {
                        amrRecorder.stopRecord();
                        isRecord = false;
                        mIvImage.setVisibility(View.GONE);
                        Log.e(TAG, "onTouchEventOur: " + isTooShort);
                        if (!isTooShort) {
                            takeAudioBack();
                        }
                    } else {
                        ToastyUtil.showError("录制失败！");
                        init();
                    }
                } else {
                    notUp = true;
                    onViewClicked();
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                notUp = false;
            }
            return true;
        } else {
            checkAudioPermission();
            return false;
        }
    }

    /**
     * Stops before any recorder exists if the file cannot be created, leaving the previous state
     * untouched.
     */
    public void onViewClicked() {
        // Each new recording gets a fresh file for the current user.
        audioFile = LocalStorageHelper.createChatAudioFile(
                AppService.getInstance().getCurrentUser().uid
        );
        if (audioFile == null) {
            ToastyUtil.showError("创建录音文件失败！");
            return;
        }
        amrRecorder = new AmrRecorder(3);
        amrRecorder.startRecord(audioFile.getPath(), 301);
        amrRecorder.setRecorderListener(new AmrRecorder.RecorderListener() {
            @Override
            public void onStart() {
                mIvImage.setVisibility(View.VISIBLE);
                mIvStatus.setImageResource(R.mipmap.voice_homework_record_stop);
                mLayoutTime.setVisibility(View.VISIBLE);
                mTvStart.setVisibility(View.GONE);
                // isRecord turns true only when the recorder confirms it started.
                isRecord = true;
                shouldShow = true;
            }

            @Override
            public void onVolumeLevelChanged(int level) {
                upAudioLevel(level);
            }

            @Override
            public void onDurationChanged(int duration) {
                Log.e(TAG, "onDurationChanged: duration:" + duration);
                updateTime(duration);
            }

            @Override
            public void onComplete(int duration) {
                Log.e(TAG, "onComplete: duration:" + duration);
                // Returns the clip only while still marked recording; stops from a touch, back
                // press or onStop clear isRecord first, so the clip is not delivered twice.
                if (isRecord && duration > 0) {
                    takeAudioBack();
                }
            }

            @Override
            public void onError(String error) {
                ToastyUtil.showError("录音发生错误：" + error);
                isRecord = false;
                init();
            }
        });
    }

    private boolean isRecord = false;

    private int num = 0;

    /**
     * For example, 9 becomes "00:09" and 75 becomes "01:15". The release hint appears from 3
     * seconds while the finger is down, and the maximum-length warning appears from 290 seconds.
     */
    private void updateTime(int duration) {
        mDuration = duration;
        if (duration < 60) {
            time = String.format(Locale.getDefault(), "00:%02d", duration);
        } else {
            time = String.format(Locale.getDefault(), "%02d:%02d", (duration / 60), (duration % 60));
        }
        mTvTime.setText(time);

        if (duration >= 3 && notUp) {
            mTvMsg.setVisibility(View.VISIBLE);
            mTvMsg.setText(ResourceHelper.getString(R.string.voice_homework_msg_release));
        } else if (duration >= 290) {
            mTvMsg.setVisibility(View.VISIBLE);
            mTvMsg.setText(ResourceHelper.getString(R.string.voice_homework_max));
        } else {
            mTvMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Levels 1 to 3 pick an image pair; any other level leaves the current images.
     */
    private void upAudioLevel(int level) {
        switch (level) {
            case 1:
                mIvLeft.setImageResource(R.mipmap.voice_homework_left_1);
                mIvRight.setImageResource(R.mipmap.voice_homework_right_1);
                mIv1.setVisibility(View.VISIBLE);
                break;
            case 2:
                mIvLeft.setImageResource(R.mipmap.voice_homework_left_2);
                mIvRight.setImageResource(R.mipmap.voice_homework_right_2);
                mIv1.setVisibility(View.VISIBLE);
                break;
            case 3:
                mIvLeft.setImageResource(R.mipmap.voice_homework_left_3);
                mIvRight.setImageResource(R.mipmap.voice_homework_right_3);
                mIv1.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
