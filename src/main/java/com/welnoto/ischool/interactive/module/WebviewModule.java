package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.WebviewMessageEvent;
import com.welnoto.ischool.scheme.SchemeParserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opens the pages the teacher sends to the class. While one is open, the last page sent after it
 * waits until the class screen is back (onFinish).
 */
public class WebviewModule implements Module {

    /**
     * The mask and filter from the class metadata decide which page messages this module takes.
     */
    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity;
    /**
     * True from opening a page until onFinish; only open() sets it, and only when there is an
     * activity.
     */
    private boolean mOpened = false;
    /**
     * Only the last page sent while one is open is kept; earlier ones are replaced.
     */
    private String mPendingUrl;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // Without initModule(activity, metadata), mActivity stays null and no page is opened.
        mModuleCore = new ModuleCore(131072L, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openPage(WebviewMessageEvent event) {
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }
        if (mOpened) {
            mPendingUrl = event.url;
        } else {
            open(event.url);
        }
    }

    /**
     * The class screen is in front again: the page is closed.
     */
    public void onFinish() {
        // The owner must call this when the class screen returns; otherwise mOpened stays true and
        // pages only pile up as pending.
        mOpened = false;
        if (mPendingUrl != null) {
            String url = mPendingUrl;
            mPendingUrl = null;
            open(url);
        }
    }

    private void open(String url) {
        if (mActivity != null) {
            mOpened = true;
            SchemeParserManager.showScheme(mActivity, url);
        }
    }
}
