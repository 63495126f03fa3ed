/*
 * Passes two broadcasts on to the fragment it was built with, choosing the call by the fragment's
 * type; any other action is ignored.
 */
package com.welnoto.ischool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.fragment.CircleFragment;
import com.welnoto.ischool.im.PushEvent;
import com.welnoto.ischool.mvp.module.ischool.IschoolFragment;
import com.welnoto.ischool.mvp.module.school.NewSchoolFragment;

/**
 * 主页标签的标题栏上显示未读消息数
 */
public class NewMessageReceiver extends BroadcastReceiver {
    private Fragment mFragment;

    public NewMessageReceiver(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RecentMessageActivity.BROADCAST_NEW_MSG.equals(intent.getAction())) {
            // The new-message broadcast carries the count, which is 0 if the extra is missing; a
            // fragment of any other type ignores it.
            int count = intent.getIntExtra(RecentMessageActivity.EXTRA_NEW_MSG_COUNT, 0);
            if (mFragment instanceof CircleFragment) {
                ((CircleFragment) mFragment).updateNewMessageCount(count);
            } else if (mFragment instanceof NewSchoolFragment) {
                ((NewSchoolFragment) mFragment).updateNewMessageCount(count);
            } else if (mFragment instanceof IschoolFragment) {
                ((IschoolFragment) mFragment).updateNewMessageCount(count);
            }
        } else if (PushEvent.ACTION_MSG_UPDATE_TAB_NEW_COUNT.equals(intent.getAction())) {
            // For the tab update, Circle and NewSchool fragments recompute their own count. Every
            // other fragment, IschoolFragment included, triggers the static update on
            // RecentMessageActivity instead.
            if (mFragment instanceof CircleFragment) {
                ((CircleFragment) mFragment).updateNewMessageCount();
            } else if (mFragment instanceof NewSchoolFragment) {
                ((NewSchoolFragment) mFragment).updateNewMessageCount();
            } else {
                RecentMessageActivity.updateMessageNewCount();
            }
        }
    }
}
