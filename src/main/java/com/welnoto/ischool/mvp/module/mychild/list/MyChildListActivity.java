/*
 * Lists the user's children in a two-column grid with pull-to-refresh. Intent extras, read before
 * init, set the behaviour. EXTRA_UID is the preselected child, 0 when absent, and is passed to the
 * adapter, which decides whether a tap opens details or returns the chosen uid as this Activity's
 * result. EXTRA_NATIVVE_CHOOSE_CHILD hides the title's back button. The presenter loads once at
 * init and again on each swipe, answering through the view methods here.
 */
package com.welnoto.ischool.mvp.module.mychild.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

public class MyChildListActivity extends ActivityBase implements ChildListContract.ChildListView, SwipeRefreshLayout.OnRefreshListener {

    @BindView(com.welnoto.ischool.R.id.child_list_titleView)
    TitleView mTitleView;
    @BindView(R.id.child_list_recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.child_list_swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private ChildListPresenter mPresenter;
    private ChildListAdapter mAdapter;

    /**
     * The same key carries the incoming preselected uid and the uid the adapter returns in the
     * result intent.
     */
    public static final String EXTRA_UID = "extra_uid";

    public static final String EXTRA_NATIVVE_CHOOSE_CHILD = "extra_native_choose_child";

    private long mUid;

    private boolean mIsChooseChild = false;


    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        if (intent != null) {
            mUid = intent.getLongExtra(EXTRA_UID, 0);
            mIsChooseChild = intent.getBooleanExtra(EXTRA_NATIVVE_CHOOSE_CHILD, false);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("我的孩子");
        if (mIsChooseChild) {
            // The back button is first wired to finish and then hidden when choosing a child.
            mTitleView.showLeftButton(false);
        }
        mPresenter = new ChildListPresenter(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new ChildListAdapter(this, mUid);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mAdapter);
        // The first load runs without the swipe spinner, since showSwipeLoading is only called
        // from onRefresh.
        mPresenter.subscribe();
    }

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_my_child_list;
    }

    @Override
    public void getChildListDataFailed(String error) {
        ToastyUtil.showError(error);
    }

    @Override
    public void showSwipeLoading() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideSwipeLoading() {
        // The isRefreshing check makes this do nothing after the initial load, where no spinner
        // was shown.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setChildListData(List<NewChildInfo> data) {
        mAdapter.setData(data);
    }

    @Override
    public void onRefresh() {
        showSwipeLoading();
        if (mPresenter != null) {
            mPresenter.getChildListInfo();
        }
    }
}
