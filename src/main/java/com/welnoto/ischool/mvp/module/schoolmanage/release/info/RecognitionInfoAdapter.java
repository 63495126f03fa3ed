/*
 * Shows the recognised users on the recognition-info page by reusing RecognitionUserAdapter
 * unchanged, so each row carries only the user's name.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.info;

import android.content.Context;

import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionUserAdapter;

/**
 * 识别信息页的用户列表，与识别成功页显示相同
 */
public class RecognitionInfoAdapter extends RecognitionUserAdapter {

    public RecognitionInfoAdapter(Context context) {
        super(context);
    }
}
