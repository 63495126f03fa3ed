/*
 * Replays a recorded list of messages by posting each one at its recorded position. A start event
 * loads the list from the source address and at once posts every leading message at position zero
 * or below. The rest are driven either by the module's own handler chain or, once a player is
 * reported, by the player's timer, seek and stop events. mNextIndex is the shared cursor, ranging
 * from 0 to the list size: each path posts from it and advances it, and seeking moves it forward
 * or back.
 */
package com.welnoto.ischool.interactive.module;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.model.message.inner.UseSlideDefaultEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReplayModule implements Module {

    public ModuleCore mModuleCore = null;
    public String mSrc = "";

    // 回放的消息列表
    public List<com.welnoto.ischool.interactive.model.Message> mMessageList = null;

    // 下一条需要显示的消息
    public int mNextIndex;

    // 循环更新消息
    // 暂停播放，同步完进度，不需要响应Timer消息
    public boolean mCanProcessTimerMsg = true;

    /**
     * True while the module's own handler paces the replay; HasPlayer sets it to false, after
     * which only player events move the cursor.
     */
    public boolean mUserSelfTimer = true;

    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(8L, metadata.message_filter);
        mSrc = metadata.src;
        mUserSelfTimer = metadata.timer_enable;
        EventBus.getDefault().register(this);
    }

    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStart(StartMessageEvent msg) {
        long pos = msg.pos;
        AppService.getInstance().getReplayDataAsync(mSrc, new AsyncCallbackWrapper<ApiDataResult<List<com.welnoto.ischool.interactive.model.Message>>>() {
            @Override
            public void onComplete(ApiDataResult<List<com.welnoto.ischool.interactive.model.Message>> form) {
                // A failed load or a request error leaves any previous list and cursor in place.
                if (form.resultCode == 0) {
                    mNextIndex = 0;
                    mMessageList = form.data;
                    preProcessMessage();
                    startTimer();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
            }
        });
    }

    public void preProcessMessage() {
        // 先发送所有位置不大于0的消息
        if (mMessageList == null || mMessageList.size() == 0) {
            return;
        }

        // Stops at the first message with a positive position, so any non-positive positions after
        // it wait for the timer paths.
        while (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= 0) {
            MessageEventPoster.post(mMessageList.get(mNextIndex));
            ++mNextIndex;
        }
    }

    public void startTimer() {
        // The first remaining message is posted without waiting for its own position; each later
        // one follows after the gap to its predecessor.
        mHandler.sendEmptyMessage(0);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The chain ends when the cursor reaches the list size, or when HasPlayer clears the
            // flag and removes the pending post.
            if (mUserSelfTimer && mMessageList != null && mMessageList.size() != 0 && mNextIndex < mMessageList.size()) {
                MessageEventPoster.post(mMessageList.get(mNextIndex));
                ++mNextIndex;
                if (mNextIndex < mMessageList.size()) {
                	// The delay is the difference between the next message's position and the
                	// current one. For example, positions 1000 and 3000 make the next message fire
                	// 2000 ms after this one.
                	mHandler.sendEmptyMessageDelayed(0, mMessageList.get(mNextIndex).position - mMessageList.get(mNextIndex - 1).position);
                }
            }
        }

    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeek(SeekMessageEvent msg) {
        // A seek to zero only rewinds the cursor, in either mode; in self-timer mode the handler
        // chain is not restarted here.
        if (msg.pos == 0) {
            // 0，直接回去，之前所有缓存状态自动重置
            mNextIndex = 0;
            return;
        }

        if (mUserSelfTimer) {
            return;
        }

        // 下面强行回退与快进
        // 但同时需要保持动画
        // 停掉计时器
        mCanProcessTimerMsg = false;
        if (mMessageList != null && mMessageList.size() != 0) {
            // Forward seek: messages up to and including the target are passed over, except type
            // 64 ones, which are still posted. With positions 1000, 3000 and 5000, cursor 0 and a
            // seek to 4000, the cursor ends at 2.
            if (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= msg.pos) {
                // 快进。将包含端点在内的信息setmsg
                while (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= msg.pos) {
                    if (mMessageList.get(mNextIndex).type == 64L) {
                        MessageEventPoster.post(mMessageList.get(mNextIndex));
                    }
                    ++mNextIndex;
                }
                // 将后一个page发送，使画面正确
                sendLastSlide();
            } else if (mNextIndex != mMessageList.size() || mMessageList.get(mNextIndex - 1).position > msg.pos) {
                // 快退
                while (true) {
                    --mNextIndex;
                    if (mNextIndex < 0 || mNextIndex >= mMessageList.size()) {
                        break;
                    }
                    if (mMessageList.get(mNextIndex).position > msg.pos) {
                        continue;
                    } else {
                        break;
                    }
                };
                ++mNextIndex;
                // 将后一个page发送，使画面正确
                sendLastSlide();
            }
        }

        // 开启计时器
        mCanProcessTimerMsg = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPause(PauseMessageEvent msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlay(PlayMessageEvent msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStop(StopMessageEvent msg) {
        if (mUserSelfTimer) {
            return;
        }

        mNextIndex = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimer(TimerMessageEvent msg) {
        android.util.Log.e("Walker", "replay module timer: " + msg.pos);
        if (mUserSelfTimer) {
            return;
        }

        if (mCanProcessTimerMsg == false) {
            return;
        }

        if (mMessageList != null && mMessageList.size() != 0) {
            // One timer event can post several messages, namely each one whose position the
            // reported time has reached.
            while (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= msg.pos) {
                MessageEventPoster.post(mMessageList.get(mNextIndex));
                mNextIndex++;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HasPlayer(HasPlayerEvent msg) {
        if (mUserSelfTimer) {
            mUserSelfTimer = false;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reposts the last type 32 message before the cursor; when the list is empty or has none, a
     * UseSlideDefaultEvent is posted instead.
     */
    public void sendLastSlide() {
        if (mMessageList == null || mMessageList.size() == 0) {
            EventBus.getDefault().post(new UseSlideDefaultEvent());
            return;
        }

        for (int i = mNextIndex - 1; i >= 0; --i) {
            if (mMessageList.get(i).type == 32L) {
                MessageEventPoster.post(mMessageList.get(i));
                return;
            }
        }
        EventBus.getDefault().post(new UseSlideDefaultEvent());
    }

    public static int getViewHeight() {
        return 0;
    }
}
