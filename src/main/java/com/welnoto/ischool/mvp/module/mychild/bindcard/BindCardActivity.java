/*
 * Shows a child's four biometric capture slots and lets the user pick one to capture. The child
 * UID comes from the launching intent. Each time the screen starts, and on every pull-to-refresh,
 * the presenter fetches the stored images and calls back updateImage, which places each image in a
 * slot by its angle code. Tapping a slot opens BindCardMidActivity with that slot's title and
 * angle (13, 3, 5 or 1). The presenter is created in init, then cancelled and dropped in
 * onDestroy.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.BindCardItemLayout;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

/**
 * 描述: 绑定学生生物信息
 */
public class BindCardActivity extends ActivityBase implements BindCardContract.BindCardView, OnRefreshListener {
    /**
     * Intent extra key for the child UID, written by start() and read back in beforeInit().
     */
    private static final String UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardActivity_UID";

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.item_face)
    BindCardItemLayout mItemFace;
    @BindView(R.id.item_face2)
    BindCardItemLayout mItemFace2;
    @BindView(R.id.item_left)
    BindCardItemLayout mItemLeft;
    @BindView(R.id.item_right)
    BindCardItemLayout mItemRight;
    @BindView(R.id.layout_refresh)
    SmartRefreshLayout mLayoutRefresh;
    private BindCardPresenterImpl mPresenter;
    private String mUid; //孩子的UID

    /**
     * 跳转到生物识别采集信息
     *
     * @param context 上下文
     * @param uid     孩子的UID
     */
    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, BindCardActivity.class);
        intent.putExtra(UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // An absent or empty UID closes the screen, since every image request and capture screen
        // needs it.
        mUid = getIntent().getStringExtra(UID);
        if (TextUtils.isEmpty(mUid)) {
            finish();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_card;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen comes back to the front, so images captured on the later
        // screens show up when the user returns here.
        mPresenter.getIdentifyImage(mUid);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // onStart and onRefresh both call the presenter, so it has to be created here; mUid is
        // already set by beforeInit.
        mPresenter = new BindCardPresenterImpl(this);
        mTitleView.setLeftButtonAsFinish(this);
        mLayoutRefresh.setRefreshHeader(new PhoenixHeader(this));
        mLayoutRefresh.setOnRefreshListener(this);
        mLayoutRefresh.setPrimaryColorsId(R.color.blue);

        //中间对正脸进行采集
        mItemFace.setIconBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The angle codes passed here must match the cases in updateImage and
                // BindCardMidActivity.init: 13 for mItemFace, 3 for mItemFace2, 5 for mItemRight
                // and 1 for mItemLeft.
                BindCardMidActivity.start(BindCardActivity.this, getResourceString(R.string.bind_card_mid_face), mUid, 13);
            }
        });
        //左边对正侧脸进行采集
        mItemFace2.setIconBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindCardMidActivity.start(BindCardActivity.this, getResourceString(R.string.bind_card_mid_face2), mUid, 3);
            }
        });
        //右边侧脸进行采集
        mItemRight.setIconBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindCardMidActivity.start(BindCardActivity.this, getResourceString(R.string.bind_card_mid_right), mUid, 5);
            }
        });
        //下面左手进行采集
        mItemLeft.setIconBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindCardMidActivity.start(BindCardActivity.this, getResourceString(R.string.bind_card_mid_left), mUid, 1);
            }
        });
    }

    @Override
    public void showError(String message) {
        ToastyUtil.showError(message);
    }

    @Override
    public void showSwipeLoading() {

    }

    @Override
    public void hideSwipeLoading() {
        // Closes the pull-to-refresh header after a 1000 ms delay; the presenter calls this after
        // both success and failure.
        mLayoutRefresh.finishRefresh(1000);
    }

    /**
     * 更新图像
     *
     * @param imageModeLlist 图像列表
     */
    @Override
    public void updateImage(List<IdentifyImageList.IdentifyImageModel> imageModeLlist) {
        // Each entry's angle picks the slot, e.g. an entry with angle 5 sets mItemRight's image
        // from current.image. Angles other than 1, 3, 5 and 13 are skipped. A slot with no entry
        // in the list keeps its previous image, and when an angle repeats, the later entry wins.
        for (int i = 0; i < imageModeLlist.size(); i++) {
            IdentifyImageList.IdentifyImageModel imageModel = imageModeLlist.get(i);
            switch (imageModel.angle) {
                case 1:
                    mItemLeft.setImageFromUrl(imageModel.current.image);
                    break;
                case 13:
                    mItemFace.setImageFromUrl(imageModel.current.image);
                    break;
                case 5:
                    mItemRight.setImageFromUrl(imageModel.current.image);
                    break;
                case 3:
                    mItemFace2.setImageFromUrl(imageModel.current.image);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Sends the same request as onStart; the presenter answers through updateImage and then
        // hideSwipeLoading, which ends the refresh.
        mPresenter.getIdentifyImage(mUid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending image request so its callback no longer reaches this destroyed
        // screen; the null check covers destruction before the presenter was created.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
    }
}
