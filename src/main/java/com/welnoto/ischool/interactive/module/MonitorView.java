/*
 * A TextView that appends one line for each message event its filter lets through: the event
 * class, type, sender and position. After 200 lines the text is cleared and counting restarts, so
 * at most one page of lines is kept.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.widget.TextView;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A console of the messages going through the class, one line each.
 */
public class MonitorView extends TextView implements Module {
    private static final int MAX_LINES = 200;

    public ModuleCore mModuleCore = null;
    private int mLines = 0;

    public MonitorView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // 2 is the type bit; only messages whose receiver includes it are shown.
        mModuleCore = new ModuleCore(2L, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }
        // a fresh page after MAX_LINES lines
        if (++mLines > MAX_LINES) {
            setText("");
            mLines = 1;
        }
        append(String.format("%s type=%d from=%d pos=%d\n", event.getClass().getSimpleName(),
                event.type, event.sender, event.position));
    }

    public static int getViewHeight() {
        return 0;
    }
}
