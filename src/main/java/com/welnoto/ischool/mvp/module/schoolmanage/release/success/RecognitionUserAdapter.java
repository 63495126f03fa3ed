/*
 * Binds each face-recognised user to one row of layout_item_recognition_user, writing only the
 * name into tv_name. RecognitionInfoAdapter reuses it unchanged.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;

/**
 * 人脸识别出的用户（姓名）
 */
public class RecognitionUserAdapter extends CommonRecyclerAdapter<UserInfoList.UserInfoModel> {

    public RecognitionUserAdapter(Context context) {
        super(context, null, R.layout.layout_item_recognition_user);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, UserInfoList.UserInfoModel item) {
        holder.setTextViewText(R.id.tv_name, item.name);
    }
}
