/*
 * Queues incoming grab events and shows them one dialog at a time on the main thread. popupDialog
 * adds an event and, when no dialog is open, takes the head of the queue. processMsg then either
 * opens a RedpackDialog or drops the event. Each drop and each dismissal calls popupDialog(null)
 * to take the next event, so consecutive drops recurse through the queue. mIsPopup is what stops a
 * second dialog from opening while one is showing.
 */
package com.welnoto.ischool.interactive.module;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.Toast;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.InteractiveClassActivity;
import com.welnoto.ischool.activity.InteractiveClassActivityForTV;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.RedpackMessageEvent;
import com.welnoto.ischool.util.AppRunState;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;

import java.util.LinkedList;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedpackModule implements Module {

    /**
     * The only event style this module shows; any other style gets a toast instead of a dialog.
     */
    public static int STYLE_ICON_GIFT = 1;

    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity = null;
    // 重要，标识一次请求是否处理完毕
    // 不处理完毕，这段时间的请求先放队列
    // 处理完毕，弹出队列中的下一个
    private boolean mIsPopup = false;
    private Queue<RedpackMessageEvent> mEventQueue = new LinkedList<>();
    private RedpackDialog mDialog = null;

    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(1048576L, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void popupDialog(RedpackMessageEvent msg) {
        RedpackMessageEvent event = null;
        synchronized (mEventQueue) {
            // A null argument only polls the next queued event, which is how drops and dismissals
            // move the queue forward.
            if (msg != null) {
                mEventQueue.offer(msg);
            }
            // While a dialog is open, the new event just waits in the queue until that dialog is
            // dismissed.
            if (mIsPopup == false) {
                event = mEventQueue.poll();
            }
        }
        if (event != null) {
            processMsg(event);
        }
    }

    private void processMsg(RedpackMessageEvent msg) {
        // Events rejected here, or by the style or background checks below, are dropped and the
        // next queued event is tried.
        if (mModuleCore == null || Filter.canProcess(msg, mModuleCore) == false) {
            popupDialog(null);
            return;
        }
        if (msg.style != STYLE_ICON_GIFT) {
            // The event is dropped after the toast, and the next queued event is tried.
            Toast.makeText(mActivity, ResourceHelper.getString(R.string.interactive_dialog_style_low_version), Toast.LENGTH_LONG).show();
            popupDialog(null);
            return;
        }
        // 如果应用在后台，直接返回不弹窗口
        if (AppRunState.isBackground(App.getAppContext())) {
            popupDialog(null);
            return;
        }
        // 如果当前不在互动课堂界面，不弹窗口
        if (!OSUtil.getRunningActivityName().equals(InteractiveClassActivity.class.getSimpleName()) &&
                !OSUtil.getRunningActivityName().equals(InteractiveClassActivityForTV.class.getSimpleName())) {
            // Reached when the running activity's simple name matches neither interactive class
            // screen.
            popupDialog(null);
            return;
        }
        // Set before the dialog exists, so events that arrive from here on are only queued.
        mIsPopup = true;
        if (mDialog == null) {
            mDialog = new RedpackDialog(mActivity, msg.id, msg.dst);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the flag and the reference before polling lets the next queued
                    // event open a fresh dialog.
                    mIsPopup = false;
                    mDialog = null;
                    popupDialog(null);
                }
            });
            mDialog.show();
            // The dialog is still in its get state here, so setHeight ignores these calls; they
            // take effect through the same hooks once a result is shown.
            int ori = mActivity.getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                onScreenLandspace();
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                onScreenPortrait();
            }
        }
    }

    /**
     * Resize hooks for rotation; they do nothing when no dialog is open.
     */
    public void onScreenLandspace() {
        if (mDialog != null) {
            mDialog.setHeight(UnitUtil.dip2px(315));
        }
    }

    public void onScreenPortrait() {
        if (mDialog != null) {
            mDialog.setHeight(UnitUtil.dip2px(325));
        }
    }

    public static int getViewHeight() {
        return 0;
    }
}
