/*
 * Bottom sheet offering three share targets for one ServiceChatMessage.Message. Each button click
 * first dismisses the dialog. The two WeChat options pass the message's url, title, summary and
 * image to WXShareUtil.wechatShareLocal as a web page share, then call a per-scene method with the
 * message id. The class circle option opens ShareActivity with the whole message as the share_data
 * extra.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ShareActivity;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.util.WXShareUtil;

/**
 * 分享面板：分享链接到微信好友、朋友圈或班级圈
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * WXShareUtil中的场景：2 微信好友，其他为朋友圈
     */
    private static final int SCENE_FRIEND = 2;
    private static final int SCENE_TIMELINE = 1;
    /**
     * WXShareUtil中的分享类型：2 网页
     */
    private static final int TYPE_WEBPAGE = 2;

    private final Activity mActivity;
    private final ServiceChatMessage.Message mMessage;

    public ShareDialog(Activity activity, ServiceChatMessage.Message message) {
        super(activity, R.style.transparentFrameWindowStyle);
        mActivity = activity;
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.share_wx_friend).setOnClickListener(this);
        findViewById(R.id.share_wx_timeline).setOnClickListener(this);
        findViewById(R.id.share_class_circle).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);

        // Set after setContentView so the sheet sits at the bottom at full screen width with its
        // content's height.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.share_wx_friend:
                // The summary is passed twice, filling two of wechatShareLocal's text parameters.
                WXShareUtil.getInstance(mActivity).wechatShareLocal(mActivity, SCENE_FRIEND, mMessage.url,
                        mMessage.title, mMessage.summary, mMessage.summary, TYPE_WEBPAGE, mMessage.image);
                // Called after the share request, with only the message id.
                WXShareUtil.share2mmFriend(mActivity, mMessage.id);
                break;
            case R.id.share_wx_timeline:
                WXShareUtil.getInstance(mActivity).wechatShareLocal(mActivity, SCENE_TIMELINE, mMessage.url,
                        mMessage.title, mMessage.summary, mMessage.summary, TYPE_WEBPAGE, mMessage.image);
                WXShareUtil.share2mmCircle(mActivity, mMessage.id);
                break;
            case R.id.share_class_circle:
                Intent intent = new Intent(mActivity, ShareActivity.class);
                // ShareActivity has to read the message back under the key share_data.
                intent.putExtra("share_data", mMessage);
                mActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
