/*
 * Shows one category of notices as a paged list. init() builds an IschoolPresenter for the
 * category stored in the arguments, and the presenter calls back into the view methods here to
 * replace, extend or empty the list. Pull-to-refresh asks for the first page and reaching the
 * footer asks for the next, while the empty view switches between its empty and error states. The
 * presenter is created in init() and released in onDestroy(), so init() must run before any
 * refresh or load-more callback.
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.RecyclerViewWithFooter.OnLoadMoreListener;
import com.welnoto.ischool.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.List;

/**
 * 分类Fragment
 */

public class CategoryFragment extends FragmentBase implements IschoolContract.IschoolView, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Key under which newInstance stores the category; init() reads the category back under the
     * same key.
     */
    public static final String CATEGORY_NAME = "com.welnoto.ischool.mvp.module.ischool.CategoryFragment.CATEGORY_NAME";

    @BindView(R.id.category_recyclerView)
    RecyclerViewWithFooter mRecyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.ischool_emptyView)
    ListEmptyView mEmptyView;

    private NewIschoolRecyclerAdapter mAdapter;
    private String categoryName;

    private IschoolContract.Presenter mPresenter;

    /**
     * Puts the category in the arguments bundle rather than a field, so it is still there when the
     * framework re-creates the fragment.
     */
    public static CategoryFragment newInstance(String categoryName) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_category;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the container adds the returned view itself;
        // the three view fields are then looked up directly on this view.
        View view = LayoutInflater.from(getActivity()).inflate(getContentViewLayoutID(), container, false);
        mRecyclerView = (RecyclerViewWithFooter) view.findViewById(R.id.category_recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mEmptyView = (ListEmptyView) view.findViewById(R.id.ischool_emptyView);
        return view;
    }
    @Override
    protected void init(Bundle savedInstanceState){
        categoryName = getArguments().getString(CATEGORY_NAME);

        // The presenter keeps the category too, and subscribe() at the end of init() starts the
        // first load with it.
        mPresenter = new IschoolPresenter(this, categoryName);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new NewIschoolRecyclerAdapter(getActivity());
        // Stable ids let the RecyclerView keep item views across data changes, which relies on the
        // adapter giving each item a fixed id.
        mAdapter.setHasStableIds(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL,1, ResourceHelper.getColor(R.color.white_ischool_item)));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
        // The footer starts empty and is switched to loading only after the presenter delivers a
        // first page.
        mRecyclerView.setEmpty();
        mPresenter.subscribe();
    }
    @Override
    public void onRefresh() {
        // true resets paging to offset 0 and shows the swipe spinner; the results replace the list
        // through setIschoolItems.
        mPresenter.getIschoolItems(true, categoryName);
    }

    @Override
    public void onLoadMore() {
        // false moves paging on by ten items, and the results are appended through
        // addIschoolItems.
        mPresenter.getIschoolItems(false, categoryName);
    }

    @Override
    public void setIschoolItems(List<IschoolNotify> datas) {
        mAdapter.setData(datas);
    }

    @Override
    public void addIschoolItems(List<IschoolNotify> datas) {
        mAdapter.addData(datas);
    }

    @Override
    public void showSwipeLoading() {
        // Presenter callbacks arrive asynchronously, so the view fields may already be null; these
        // checks skip the update in that case.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideSwipeLoading() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setLoading() {
        if (mRecyclerView != null) {
            mRecyclerView.setLoading();
        }
    }

    @Override
    public void setNoData() {
        if (mRecyclerView != null) {
            mRecyclerView.setEmpty();
        }
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);

    }

    @Override
    public void setNoMore() {
        if (mRecyclerView != null) {
            mRecyclerView.setEnd("没有更多数据");
        }
    }

    @Override
    public void getDataError() {
        if (mEmptyView != null) {
            mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
            // Online, the failure is not a connectivity problem, so a generic retry text is set;
            // offline, the error view keeps the text it already has.
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                mEmptyView.setErrorText("未知错误，请重试！");
            }
        }
    }

    @Override
    public void getIschoolFailed(String message) {
        ToastyUtil.showError(message);
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the presenter to cancel its pending request before the reference is dropped.
        mPresenter.unSubscribe();
        mPresenter = null;
    }

    /**
     * FragmentBase requires these visibility hooks; this fragment has no work for them.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }


}
