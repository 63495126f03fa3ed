/*
 * Shows the users identified by a recognition step in a four-column grid and hands them back to
 * the calling screen. On startup the user ids and the sid come from the launching intent. They go
 * to the presenter, which loads the profiles asynchronously and pushes them back through the
 * contract's view methods. The confirm button returns the loaded users and a joined name string
 * with RESULT_OK. Cancel, or confirm with nothing loaded, finishes without setting a result.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecognitionSuccessActivity extends ActivityBase implements RecognitionSuccessContract.View ,OnRefreshListener{

    /**
     * Extra keys are prefixed with the class name so they cannot clash with other screens' keys;
     * UIDS and SID are read here, while DATA and MSG are written into the result intent.
     */
    public static final String EXTRA_UIDS = RecognitionSuccessActivity.class.getName()+"_EXTRA_UIDS";
    public static final String EXTRA_SID = RecognitionSuccessActivity.class.getName()+"_EXTRA_SID";
    public static final String EXTRA_DATA = RecognitionSuccessActivity.class.getName()+"_EXTRA_DATA";
    public static final String EXTRA_MSG = RecognitionSuccessActivity.class.getName()+"_EXTRA_MSG";

    private static final String TAG = "RecognitionSuccessActiv";

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    RecognitionUserAdapter mAdapter;

    String mUids,mSid;

    RecognitionSuccessPresenter mPresenter;

    /**
     * Activity-owned copy of the last loaded users; it starts as an empty ArrayList so the confirm
     * handler never sees null and the Serializable cast succeeds.
     */
    List<UserInfoList.UserInfoModel> mModels;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = this.getIntent();
        mUids = intent.getStringExtra(EXTRA_UIDS);
        mSid = intent.getStringExtra(EXTRA_SID);
        mModels = new ArrayList<>();
    }

    /**
     * Cancels any in-flight request and detaches the view from the presenter before the activity
     * goes away.
     */
    @Override
    protected void onDestroy() {
        if(mPresenter != null){
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_recognition_success;
    }

    @Override
    protected void init(Bundle savedInstanceContext) {
        // The presenter must exist before the request at the end of this method is started.
        mPresenter = new RecognitionSuccessPresenter(this);
        mTitleView.setLeftButtonText("取消");
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecognitionSuccessActivity.this.finish();
            }
        });
        mTitleView.setTitle("识别成功");
        mTitleView.setRightButtonText("确定");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Only a non-empty list produces a result; otherwise the caller receives the
                // default cancelled result.
                if(mModels != null && mModels.size() > 0){
                    StringBuilder builder = new StringBuilder();
                    for(UserInfoList.UserInfoModel model:mModels){
                        builder.append(model.name).append("、");
                    }
                    // Removes the trailing separator left by the loop, e.g. names A and B build
                    // "A、B、", which becomes "A、B".
                    builder.delete(builder.length()-1,builder.length());
                    intent.putExtra(EXTRA_MSG,builder.toString());
                    intent.putExtra(EXTRA_DATA, (Serializable) mModels);
                    Log.e(TAG, "onClick: data:"+ builder.toString());
                    setResult(RESULT_OK,intent);
                }
                finish();
            }
        });
        mAdapter = new RecognitionUserAdapter(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh is switched off, so the list is loaded only by the call below.
        mRefreshLayout.setEnableRefresh(false);
        mPresenter.getUserInfoAsync(mUids,mSid);
    }

    @Override
    public void setPresenter(RecognitionSuccessContract.Presenter presenter) {
        mPresenter = (RecognitionSuccessPresenter)presenter;
    }

    @Override
    public void showLoading() {
        this.showLoading(this);
    }

    @Override
    public void hideLoading() {
        this.stopLoading();
        // Also ends any refresh animation so the layout never stays in its refreshing state after
        // a load.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void showNoData() {
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    /**
     * The adapter and mModels each get the new list, so confirm returns exactly what is displayed;
     * clearing first keeps a reload from adding duplicates.
     */
    @Override
    public void setUserData(List<UserInfoList.UserInfoModel> models) {
        mAdapter.setData(models);
        mModels.clear();
        mModels.addAll(models);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        mPresenter.getUserInfoAsync(mUids,mSid);
    }
}
