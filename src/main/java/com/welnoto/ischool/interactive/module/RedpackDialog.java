/*
 * Shows a grab dialog that moves through states. It starts in the get state, where the button
 * sends a grab request. A successful grab fetches the grab detail and shows either a count or a
 * gift, and any failure shows the empty result. Each result method sets mStatus before it resizes,
 * then switches which of the three layouts is visible and relabels the button so the next click
 * dismisses. setHeight is public so the owner can resize the dialog on rotation, but it has no
 * effect while the dialog is still in the get state.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.RedpackInfo;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;

/**
 * 抢包Dialog
 */
public class RedpackDialog extends Dialog implements View.OnClickListener {

    private static final int STATUS_GET = 0;
    private static final int STATUS_OPEN_ICON = 1;
    private static final int STATUS_OPEN_GIFT = 2;
    private static final int STATUS_NO = 3;
    /**
     * A grab result code that counts as success alongside 1 and 2; mStatus never takes this value.
     */
    private static final int STATUS_REUSE = -5;

    private Activity mActivity;
    private int mId;
    private String mDst;

    /**
     * Decides what a button click does in onClick and whether setHeight applies.
     */
    private int mStatus;

    private RelativeLayout mRlRoot;
    private RelativeLayout mRlGet;
    private RelativeLayout mRlOpen;
    private RelativeLayout mRlNo;
    private ImageView mIvOpenIconPrompt;
    private TextView mTvOpenIconCount;
    private TextView mTvOpenGiftPrompt;
    private ImageView mTvOpenCenter;
    private Button mBtn;

    public RedpackDialog(Activity activity, int id, String dst) {
        super(activity, R.style.transparentFrameWindowStyle);
        mActivity = activity;
        mId = id;
        mDst = dst;
        mStatus = STATUS_GET;
        // With both set to false, back presses and outside taps leave the dialog open; within this
        // class, only the button's dismiss closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_interactive_redpack);
        bindViews();
        // Only the width is changed, so the window spans the screen after the content is set.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.onWindowAttributesChanged(lp);
    }

    private void bindViews() {
        mRlRoot = (RelativeLayout) findViewById(R.id.layout_bg);
        mRlGet = (RelativeLayout) findViewById(R.id.layout_get);
        mRlOpen = (RelativeLayout) findViewById(R.id.layout_open);
        mRlNo = (RelativeLayout) findViewById(R.id.layout_no);
        mIvOpenIconPrompt = (ImageView) findViewById(R.id.open_icon_prompt);
        mTvOpenIconCount = (TextView) findViewById(R.id.open_icon_count);
        mTvOpenGiftPrompt = (TextView) findViewById(R.id.open_gift_prompt);
        mTvOpenCenter = (ImageView) findViewById(R.id.open_center);
        mBtn = (Button) findViewById(R.id.btn);
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            // In the get state every click sends a grab request; in any of the three result states
            // the click closes the dialog.
            switch (mStatus) {
                case STATUS_GET:
                    AppService.getInstance().grabRedpacketAsync(mDst, mId, new IAsyncCallback<ApiDataResult<Integer>>() {
                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            noRedpack();
                        }

                        @Override
                        public void onComplete(ApiDataResult<Integer> form) {
                            // A zero result code with data 1, 2 or STATUS_REUSE counts as a
                            // successful grab and leads to the detail request; any other
                            // combination, like a request error, shows the empty result.
                            if (form.resultCode == 0 &&
                                    (form.data == 1 || form.data == 2 || form.data == STATUS_REUSE)) {
                                // 成功
                                getRedpackInfo();
                            } else {
                                // 领取失败
                                noRedpack();
                            }
                        }
                    });
                    break;
                case STATUS_OPEN_ICON:
                case STATUS_OPEN_GIFT:
                case STATUS_NO:
                    dismiss();
                    break;
            }
        }
    }

    // 获取包详细信息
    private void getRedpackInfo() {
        AppService.getInstance().getMyRedpacketGrabDetailAsync(mId, new IAsyncCallback<ApiDataResult<RedpackInfo>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                noRedpack();
            }

            @Override
            public void onComplete(ApiDataResult<RedpackInfo> form) {
                if (form.resultCode != 0 ||
                        form.data == null) {
                    // 请求失败
                    noRedpack();
                    return;
                }
                // 获取成功
                RedpackInfo info = form.data;
                // Type "1" shows the grab count and type "2" shows the gift title and image; any
                // other type is handled as nothing grabbed.
                if (info.type.equals("1")) {
                    // icon
                    iconRedpack(info.grabCount);
                } else if (info.type.equals("2")) {
                    // gift
                    giftRedpack(info.title, info.image);
                } else {
                    noRedpack();
                }
            }
        });
    }


    // 已抢到系统图标
    private void iconRedpack(String grabCount) {
        // Set before setHeight is called, because setHeight ignores calls while the status is
        // still STATUS_GET.
        mStatus = STATUS_OPEN_ICON;
        // Landscape uses 315 dp and portrait 325 dp; any other orientation keeps the current
        // height.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHeight(UnitUtil.dip2px(315));
        } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHeight(UnitUtil.dip2px(325));
        }

        mRlRoot.setBackgroundResource(R.drawable.redpack_open_bg);
        mIvOpenIconPrompt.setVisibility(View.VISIBLE);
        mTvOpenIconCount.setText(grabCount);
        mTvOpenIconCount.setVisibility(View.VISIBLE);
        mTvOpenGiftPrompt.setVisibility(View.GONE);
        mTvOpenCenter.setImageResource(R.drawable.redpack_open_icon_center);

        mRlGet.setVisibility(View.GONE);
        mRlOpen.setVisibility(View.VISIBLE);
        mRlNo.setVisibility(View.GONE);
        // Relabelled to close because the next click, now outside the get state, dismisses the
        // dialog.
        mBtn.setText(ResourceHelper.getString(R.string.redpack_close));
    }

    // 已抢到礼品
    private void giftRedpack(String title, String image) {
        mStatus = STATUS_OPEN_GIFT;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHeight(UnitUtil.dip2px(315));
        } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHeight(UnitUtil.dip2px(325));
        }

        mRlRoot.setBackgroundResource(R.drawable.redpack_open_bg);
        mIvOpenIconPrompt.setVisibility(View.GONE);
        mTvOpenIconCount.setVisibility(View.GONE);
        mTvOpenGiftPrompt.setText(ResourceHelper.getString(R.string.redpack_get_gift, title));
        mTvOpenGiftPrompt.setVisibility(View.VISIBLE);
        // With no image the default gift drawable is shown; otherwise Glide loads the raw
        // attachment URL and shows the same drawable while loading and on failure.
        if (TextUtils.isEmpty(image)) {
            mTvOpenCenter.setImageResource(R.drawable.redpack_open_gift_center);
        } else {
            Glide.with(mActivity).load(AttachHelper.getRawUrl(image))
                    .error(R.drawable.redpack_open_gift_center)
                    .placeholder(R.drawable.redpack_open_gift_center)
                    .into(mTvOpenCenter);
        }

        mRlGet.setVisibility(View.GONE);
        mRlOpen.setVisibility(View.VISIBLE);
        mRlNo.setVisibility(View.GONE);
        mBtn.setText(ResourceHelper.getString(R.string.redpack_close));
    }

    // 没抢到包
    private void noRedpack() {
        // Also reached from every request error and from unknown detail types, so each failure
        // ends here with a close button.
        mStatus = STATUS_NO;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHeight(UnitUtil.dip2px(315));
        } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHeight(UnitUtil.dip2px(325));
        }

        mRlRoot.setBackgroundResource(R.drawable.redpack_no_bg);
        mRlGet.setVisibility(View.GONE);
        mRlOpen.setVisibility(View.GONE);
        mRlNo.setVisibility(View.VISIBLE);
        mBtn.setText(ResourceHelper.getString(R.string.redpack_close));
    }

    /**
     * 设置弹窗的高度
     *
     * @param h 弹窗高度
     */
    public void setHeight(int h) {
        // Skipped in the get state, so resize calls made right after show, before any result,
        // leave the initial layout height untouched.
        if (mStatus == STATUS_GET) {
            return;
        }
        ViewGroup.LayoutParams params = mRlRoot.getLayoutParams();
        params.height = h;
        mRlRoot.setLayoutParams(params);
    }

}
