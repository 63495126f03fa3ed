package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 点击后用系统中的视频播放器播放附件视频
 */
public class PlayVideoListenter implements View.OnClickListener {
    private Activity mActivity;
    private String mUrl;

    public PlayVideoListenter(Activity activity, String url) {
        mActivity = activity;
        mUrl = url;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(AttachHelper.getMp4Url(mUrl)), "video/*");
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastyUtil.showError("没有可以播放视频的应用");
        }
    }
}
