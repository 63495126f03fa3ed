/*
 * Polls the metadata's src address, passing as since the highest message id received so far. Each
 * returned message is posted through MessageEventPoster, and the next poll is queued 2 s after
 * each reply or error. Polls never overlap: the first runs at init through the Handler, and each
 * later one is queued only from a callback. After destroyModule, a reply already in flight still
 * raises mLastId but posts nothing and queues nothing.
 */
package com.welnoto.ischool.interactive.module;

import android.os.Handler;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;

import java.util.List;

/**
 * Reads a live class's message stream (metadata.src): every 2 s it asks for the messages after the
 * last one it has and posts them in order.
 */
public class SysMsgModule implements Module {
    private static final int INTERVAL = 2000;

    public ModuleCore mModuleCore = null;
    private String mSrc;
    /**
     * The highest id received; 0 asks for messages from the start.
     */
    private long mLastId = 0;
    private boolean mRunning = false;

    /**
     * The no-argument Handler uses the looper of the thread that creates the module, so polls and
     * callbacks are scheduled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            load();
        }
    };

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(16L, metadata.message_filter);
        mSrc = metadata.src;
        mRunning = true;
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void destroyModule() {
        mRunning = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void load() {
        // since is joined with & or ?, depending on whether src already has a query. For example,
        // "/msgs?c=1" with last id 42 becomes "/msgs?c=1&since=42".
        String url = mSrc + (mSrc.contains("?") ? "&" : "?") + "since=" + mLastId;
        AppService.getInstance().getReplayDataAsync(url, new AsyncCallbackWrapper<ApiDataResult<List<Message>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Message>> result) {
                if (result.resultCode == 0) {
                    for (Message message : result.data) {
                        // max keeps mLastId from moving back if a reply lists ids out of order.
                        mLastId = Math.max(mLastId, message.id);
                        if (mRunning) {
                            MessageEventPoster.post(message);
                        }
                    }
                }
                // On a nonzero result code nothing is posted, and the next poll asks again with
                // the same since.
                next();
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                next();
            }
        });
    }

    private void next() {
        if (mRunning) {
            // The only place a later poll is queued, so clearing mRunning ends the loop.
            mHandler.sendEmptyMessageDelayed(0, INTERVAL);
        }
    }

    public static int getViewHeight() {
        return 0;
    }
}
