/*
 * Plays the live stream named by the url command argument in a Vitamio VideoView, under a title
 * taken from the title argument or a default string. A state label shows "loading" until the
 * player is prepared, then hides. On an error it shows the failure text instead. Playback stops
 * when the activity is destroyed.
 */
package com.welnoto.ischool.activity;

import io.vov.vitamio.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.view.TitleView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

/**
 * 观看直播（live-video）：播放命令参数 url 的直播流，title 为标题；只看，不发布答案
 */
public class PlayLiveVideoActivity extends ActivityBase {

    private VideoView mVideoView;
    private TextView mStateView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_play_live_video;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Runs before init, so the Vitamio library is set up before the video view is used.
        Vitamio.isInitialized(getApplicationContext());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        String url = arg == null ? "" : arg.getArg("url", "");
        String title = arg == null ? "" : arg.getArg("title", "");
        // Without a URL there is nothing to play, so the page closes at once. The views are then
        // never set up, which is why onDestroy checks mVideoView for null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        TitleView titleBar = (TitleView) findViewById(R.id.titleBar);
        // An empty title falls back to the default live-video string.
        titleBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.live_video_title) : title);
        titleBar.setLeftButtonAsFinish(this);

        mStateView = (TextView) findViewById(R.id.live_video_state);
        mStateView.setText(R.string.live_video_loading);
        mVideoView = (VideoView) findViewById(R.id.live_video);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Once the stream is prepared, the loading label is removed.
                mStateView.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true reports the error as handled. The label, still visible, switches
                // to the failure text.
                mStateView.setText(R.string.live_video_failed);
                return true;
            }
        });
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Stops the stream when the page goes away.
            mVideoView.stopPlayback();
        }
    }
}
