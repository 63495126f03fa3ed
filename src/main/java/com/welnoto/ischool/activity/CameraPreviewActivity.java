/*
 * Shows a captured photo or video and returns the user's choice to the caller as the activity
 * result. init reads the media type and file path from the launching intent. It then reveals
 * either the image view, loaded through GlideUtil, or the video view with a playback controller.
 * Back sets RESULT_CANCELED and OK sets RESULT_OK, and both then finish the screen.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.GlideUtil;

public class CameraPreviewActivity extends ActivityBase {
    @BindView(R.id.camera_preview_image)
    ImageView mVImageView;
    @BindView(R.id.camera_preview_video)
    VideoView mVVideoView;
    @BindView(R.id.button_back)
    Button mVBack;
    @BindView(R.id.button_ok)
    Button mVOk;


    int mMediaType;
    String mFilePath;
    MediaController mc;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_camera_preview;
    }

    @Override
    protected int setStatusBarColor() {
        return getResourceColor(R.color.black1);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing media_type extra defaults to 0 and takes the photo path; a missing files_path
        // extra leaves mFilePath null.
        mMediaType = getIntent().getIntExtra("media_type", 0);
        mFilePath = getIntent().getStringExtra("files_path");


        // media type 0 is a photo, anything else is a video
        if (mMediaType == 0) {
            mVImageView.setVisibility(View.VISIBLE);
            GlideUtil.setOrdinaryImage(mFilePath, mVImageView);
        } else {
            mVVideoView.setVisibility(View.VISIBLE);
            mc = new MediaController(this);
            mVVideoView.setMediaController(mc);
            mVVideoView.setVideoPath(mFilePath);
            // Moves the playback position to 100 ms without starting playback; the user starts it
            // from the attached controller.
            mVVideoView.seekTo(100);
        }


    }

    @OnClick({R.id.button_back, R.id.button_ok})
    public void onClick(View v) {
        // Any other view ID falls through without setting a result or finishing.
        switch (v.getId()) {
            case R.id.button_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.button_ok:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
