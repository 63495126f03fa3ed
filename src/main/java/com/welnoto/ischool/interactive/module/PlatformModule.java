/*
 * Reports playback behaviour to the upload address taken from the metadata. Events that pass the
 * module's filter are uploaded as they arrive. A handler loop uploads the latest position once
 * right away and then every 30 seconds. Timer events keep that position current, so both upload
 * paths send it. initModule builds the core before it starts the loop, because the handler reads
 * it, and destroyModule ends both the loop and the bus subscriptions.
 */
package com.welnoto.ischool.interactive.module;

import android.os.Handler;
import android.os.Message;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformModule implements Module {

    public ModuleCore mModuleCore = null;
    public String mUploadUrl = "";

    /**
     * Latest position from timer events; it is written on an EventBus background thread and read
     * by both upload paths.
     */
    private long mPos = 0;

    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    public void initModule(Metadata metadata) {
        // Built before the first handler message is sent, because handleMessage dereferences
        // mModuleCore.
        mModuleCore = new ModuleCore(4L, metadata.message_filter);
        mUploadUrl = metadata.dst;
        EventBus.getDefault().register(this);
        mHandler.sendEmptyMessage(0);
    }

    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void uploadMessage(MessageEvent msg) {
        // Events that arrive before initModule, or that the module's filter rejects, are not
        // uploaded.
        if (mModuleCore == null || Filter.canProcess(msg, mModuleCore) == false) {
            return;
        }
        // 不需要同步的类型，发送的时候过滤掉
        JSONObject content = new JSONObject();
        if (1024L == msg.type ||
                512L == msg.type) {
            return;
        }
        // Only type 8 events get a payload, and they are cast to SeekMessageEvent, so that type
        // must arrive as that class; every other type uploads an empty JSON object.
        if (8L == msg.type) {
            SeekMessageEvent se = (SeekMessageEvent) msg;
            try {
                content.put("pos", se.pos);
            } catch (JSONException e) {
            }
        }
        String data = content.toString();
        AppService.getInstance().uploadUserBehaviorAsync(mUploadUrl, msg.type, mModuleCore.mType, mPos, data, null);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void updatePos(TimerMessageEvent msg) {
        mPos = msg.pos;
    }

    // 每30秒上报一次当前进度
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject content = new JSONObject();
            try {
                content.put("pos", mPos);
            } catch (JSONException e) {
            }
            String data = content.toString();
            AppService.getInstance().uploadUserBehaviorAsync(mUploadUrl, 2048L, mModuleCore.mType, mPos, data, null);
            // Re-posting itself keeps the loop going, and destroyModule removes the pending
            // message to end it.
            mHandler.sendEmptyMessageDelayed(0, 30 * 1000);
        }

    };


    public static int getViewHeight() {
        return 0;
    };
}
