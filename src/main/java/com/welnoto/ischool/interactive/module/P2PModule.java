package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the classroom TV that this device is paired with in step: what happens here (the user's
 * play, pause, seek and stop, and whatever else the filter lets through) is sent to the TV at
 * metadata.dst. Messages that came from the class's stream, start and timer are not sent.
 */
public class P2PModule implements Module {

    public ModuleCore mModuleCore = null;
    private String mDst;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // This module's type bit is 524288.
        mModuleCore = new ModuleCore(524288L, metadata.message_filter);
        mDst = metadata.dst;
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * ASYNC runs each upload on a background pool thread, so the order of arrival at the TV is not
     * guaranteed.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void sync(MessageEvent msg) {
        // These checks come before the filter, so these messages are never sent, whatever
        // metadata.message_filter allows.
        if (msg.sender == 0 || 512L == msg.type || 1024L == msg.type || !Filter.canProcess(msg, mModuleCore)) {
            return;
        }
        JSONObject content = new JSONObject();
        // Only seek messages carry a body. Others send "{}".
        if (msg instanceof SeekMessageEvent) {
            try {
                content.put("pos", ((SeekMessageEvent) msg).pos);
            } catch (JSONException e) {
            }
        }
        // No callback is given, so the result is neither awaited nor checked.
        AppService.getInstance().uploadUserBehaviorAsync(mDst, msg.type, msg.sender, msg.position, content.toString(), null);
    }
}
