/*
 * Shows the classes of the group last selected in the runtime config as a pull-to-refresh list.
 * The activity sets up its views and creates a presenter with itself as the view. The first load
 * goes through the same onRefresh path that a swipe uses. The presenter then calls back to turn
 * the spinner on or off, fill the adapter or show an error toast. When the activity is destroyed,
 * it tells the presenter to cancel the request still pending.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

public class AttendanceClassListActivity extends ActivityBase implements AttendanceClassListContract.View,
        SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.class_list_title)
    TitleView mTitleView;
    @BindView(R.id.class_list_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.class_list_swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private AttendanceClassListAdapter mAdapter;
    private AttendanceClassListContract.Presenter mPresenter;

    @Override
    protected void init(Bundle savedInstanceState) {

        // The presenter must exist before anything can call onRefresh, because onRefresh uses it
        // without a null check.
        mPresenter = new AttendanceClassListPresenter(this);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("班级列表");

        // The adapter is attached before the first load, so setLoadData always has a target.
        mAdapter = new AttendanceClassListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 0));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The initial load behaves exactly like a user swipe: the presenter turns on the spinner
        // itself, so nothing here sets it.
        onRefresh();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_class_list;
    }

    @Override
    public void showSwipeLoading() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideSwipeLoading() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadDataFailed(String message) {
        // Only a toast is shown; the list keeps whatever rows it already had.
        ToastyUtil.showError(message);
    }

    @Override
    public void setLoadData(List<ClassInfoModel> classList) {
        // Replaces the adapter's rows with the fetched list; the presenter calls this only with a
        // non-empty list.
        mAdapter.setData(classList);
    }

    @Override
    public void onRefresh() {
        mPresenter.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before init assigned the presenter;
        // cancelling keeps a late callback from touching this destroyed view.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
    }
}
