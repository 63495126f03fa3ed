/*
 * Opens ImagesActivity with a one-item list for the clicked chat image: the local file path if the
 * content has a cached file, otherwise the large-size URL that AttachHelper builds from
 * content.url.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.util.AttachHelper;

import java.util.ArrayList;

/**
 * 点击聊天图片：全屏查看，有本地文件时看本地文件
 */
public class OnChatImageClickListenter implements View.OnClickListener {
    private Activity mActivity;
    private ChatMessage mChatMessage;

    public OnChatImageClickListenter(Activity activity, ChatMessage chatMessage) {
        mActivity = activity;
        mChatMessage = chatMessage;
    }

    @Override
    public void onClick(View v) {
        // Assumes the message content is a MediaContent; any other content type throws
        // ClassCastException here.
        ChatMessage.MediaContent content = (ChatMessage.MediaContent) mChatMessage.getContent();
        ArrayList<String> images = new ArrayList<String>();
        images.add(content.hasLocalCache() ? content.filePath : AttachHelper.getBigUrl(content.url));
        Intent intent = new Intent(mActivity, ImagesActivity.class);
        intent.putStringArrayListExtra("extra_images", images);
        // Index 0 because the list always holds exactly this one image.
        intent.putExtra("image_index", 0);
        mActivity.startActivity(intent);
    }
}
