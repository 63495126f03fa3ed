/*
 * Shows the recognized users passed in through the intent in a three-column grid, or an empty
 * state when there are none. beforeInit reads the list into mModelList, and init then uses it to
 * choose between filling the adapter and showing the empty view.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.info;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

public class RecognitionInfoActivity extends ActivityBase {
    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    RecognitionInfoAdapter mAdapter;
    List<UserInfoList.UserInfoModel> mModelList;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_recognition_info;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // The extra's key carries another activity's class name, and the unchecked cast yields
        // null when the extra is absent.
        mModelList = (List<UserInfoList.UserInfoModel>) getIntent().getSerializableExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_DATA");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("识别信息");
        mAdapter = new RecognitionInfoAdapter(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);
        // With a null or empty list the adapter is left without data and only the empty view is
        // shown.
        if (mModelList == null || mModelList.size() == 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        } else {
            mAdapter.setData(mModelList);
        }
    }
}
