/*
 * Entry menu for creating content. A circular menu lists five labelled icons, and picking one
 * opens the matching composing or score screen and then closes this menu. Tapping the exit icon or
 * the background also closes it. In init the menu gets its labels and icons, registers the click
 * listener, then spins once.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ScoreBaseInfoActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.SendHomeworkActivity;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.activity.SendNoticeActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.CircleMenuView;

public class SendTopicMenuActivity extends ActivityBase implements CircleMenuView.ItemClickListener {

    @BindView(R.id.send_topic_menu_exit)
    ImageView mMenuExit;
    @BindView(R.id.send_topic_menu_circleMenuView)
    CircleMenuView mCircleMenuView;
    /**
     * names and mIconRes are parallel arrays: index i pairs a label with its icon, so both must
     * change together.
     */
    String names[] = {"班圈", "作业", "荣誉", "通知", "成绩"};
    int mIconRes[] = {R.mipmap.icon_circle, R.mipmap.icon_homework, R.mipmap.icon_rongyu, R.mipmap.icon_notice, R.mipmap.icon_grade};

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_topic_menu;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mCircleMenuView.initData(names, mIconRes);
        mCircleMenuView.setItemClickListener(this);
        rotateAnim();
    }

    /**
     * Both the exit icon and the background are bound to the same close action.
     */
    @OnClick({R.id.send_topic_menu_exit, R.id.send_topic_menu_bg})
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onClickItem(int id, String itemText) {
        // Dispatch is by label text, so every case string must match an entry in names exactly. A
        // label with no matching case opens nothing but still closes the menu.
        switch (itemText) {
            case "班圈":
                IntentUtil.newIntent(this, SendCircleActivity.class);
                break;
            case "作业":
                IntentUtil.newIntent(this, SendHomeworkActivity.class);
                break;
            case "荣誉":
                IntentUtil.newIntent(this, SendHonorActivity.class);
                break;
            case "通知":
                IntentUtil.newIntent(this, SendNoticeActivity.class);
                break;
            case "成绩":
                IntentUtil.newIntent(this, ScoreBaseInfoActivity.class);
                break;
        }
        // The menu finishes after every item tap, whether or not a screen was opened.
        finish();
    }

    public void rotateAnim() {
        // Turns once through 0 to 360 degrees around the view's own centre (pivot 0.5f, 0.5f) over
        // 500 ms. The accelerating interpolator starts it slowly, and fill-after keeps the final
        // frame.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(500);

        mCircleMenuView.startAnimation(rotateAnimation);
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
