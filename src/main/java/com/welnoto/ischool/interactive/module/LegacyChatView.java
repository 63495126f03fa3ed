/*
 * A ListView that appends one text line per chat message addressed to its type: the name, a colon
 * and the content converted from UBB. Transcript mode keeps the newest line in view. It registers
 * on the EventBus at init and unregisters at destroy. Messages whose sender equals the metadata's
 * from value are skipped.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.ubb.Ubb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat of a class made for older clients: one line of text per message, "name: content".
 */
public class LegacyChatView extends ListView implements Module {

    public ModuleCore mModuleCore = null;
    private ArrayAdapter<CharSequence> mAdapter;
    private OnTouchListener mTouchListener;
    private String mFrom;

    public LegacyChatView(Context context) {
        super(context);
        // Lines are never removed; the adapter keeps every message for the view's life.
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(mAdapter);
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // The wrapper forwards each touch and then returns false, so the ListView still handles it
        // and scrolls. setTouchListener lets a host watch touches without consuming them.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTouchListener != null) {
                    mTouchListener.onTouch(v, event);
                }
                return false;
            }
        });
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // 1024 is the type bit that chat messages must address.
        mModuleCore = new ModuleCore(1024L, metadata.message_filter);
        mFrom = metadata.from;
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addChatMsg(ChatMessageEvent event) {
        // my own lines come back from the stream after their local echo
        if (Filter.canProcess(event, mModuleCore) && (mFrom == null || !mFrom.equals(event.from))) {
            // With no from value in the metadata, every message passing the filter is shown.
            mAdapter.add(event.name + ": " + Ubb.fromUbb(event.content));
        }
    }

    public void setTouchListener(OnTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public static int getViewHeight() {
        return 0;
    }
}
