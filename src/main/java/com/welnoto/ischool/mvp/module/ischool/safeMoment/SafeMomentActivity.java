/*
 * Shows one of two record categories, chosen by the "type" argument of the launching
 * CommandArgument, and manages a reminder on/off switch in the title bar. beforeInit turns type
 * into a title and the dataType passed to CategoryFragment. init sets up the title view, asks
 * IschoolTitlePresenter for the current switch status, and adds the fragment. The right button
 * asks the presenter for the opposite of nowPushStatus. The presenter's success callbacks update
 * nowPushStatus and the button label, and onDestroy unsubscribes the presenter.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.mvp.module.ischool.CategoryFragment;
import com.welnoto.ischool.mvp.module.ischool.IschoolContract;
import com.welnoto.ischool.mvp.module.ischool.IschoolTitlePresenter;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

public class SafeMomentActivity extends ActivityBase implements IschoolContract.TitleView {

    @BindView(R.id.safe_moment_title)
    TitleView mTitleView;
    @BindView(R.id.safe_moment_content)
    FrameLayout mFrameLayout;
    IschoolTitlePresenter mPresenter;

    /**
     * 0 means no argument was passed; only 1 and 2 map to a title and a dataType.
     */
    private int type = 0;
    private String title;
    private String dataType;
    /**
     * The local copy of the switch state. It starts as "on" until getSwitchStatusSuccess reports
     * the stored value.
     */
    String nowPushStatus = "on";

    @Override
    protected void beforeInit() {
        super.beforeInit();
        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (commandArgument != null) {
            type = commandArgument.getArg("type", 0);
        }
        // finish() does not stop this method or init from running. For type 0, and for any value
        // other than 1 or 2, title and dataType stay null.
        if (type == 0) {
            finish();
        }
        switch (type) {
            case 1:
                title = "校园安全";
                dataType = "safety";
                break;
            case 2:
                title = "精彩瞬间";
                dataType = "moment";
                break;
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPresenter = new IschoolTitlePresenter(this);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(title);
        // The label starts as the open-to-remind text until the status query answers.
        mTitleView.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request asks for the opposite of the local state. nowPushStatus changes only
                // in setSwitchStatusSuccess, so taps before that answer send the same request
                // again.
                if (nowPushStatus.equals("on")) {
                    mPresenter.setSwitchStatus(OSUtil.getDeviceId(), "off");
                } else {
                    mPresenter.setSwitchStatus(OSUtil.getDeviceId(), "on");
                }

            }
        });
        mPresenter.getSwitchStatus(OSUtil.getDeviceId());
        // On recreation the fragment manager restores the existing fragment, so adding only on
        // first creation avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.safe_moment_content, CategoryFragment.newInstance(dataType)).commit();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_safe_moment;
    }

    @Override
    public void setSwitchStatusSuccess() {
        // The flip is based on the local state, not on the value sent. The label shows the action
        // still available: open when off, close when on.
        if (TextUtils.equals(nowPushStatus, "on")) {
            nowPushStatus = "off";
            mTitleView.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_off));
        } else {
            nowPushStatus = "on";
            mTitleView.setRightButtonText(getResourceString(R.string.icon_close_to_remind));
            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.ischool_toast_on));
        }
    }

    @Override
    public void getSwitchStatusSuccess(String status) {
        // Any status other than "on", including null, is treated as off.
        if ("on".equals(status)) {
            nowPushStatus = "on";
            mTitleView.setRightButtonText(getResourceString(R.string.icon_close_to_remind));
        } else {
            nowPushStatus = "off";
            mTitleView.setRightButtonText(getResourceString(R.string.icon_open_to_remind));
        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy can run after finish() was called in beforeInit, and the null check covers
        // that path.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        super.onDestroy();
    }
}
