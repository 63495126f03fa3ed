/*
 * Shows a paged list of a child's payment records, with pull-to-refresh and load-more at the list
 * footer. start puts the user and school ids into extras, and beforeInit reads them and finishes
 * when either is 0. init builds the list and asks the presenter for the first page. A swipe
 * refreshes again and reaching the footer asks for the next page. The presenter answers through
 * the view methods, which switch between the header with the list, an empty view and an error
 * view, and uses getDataCount to compare loaded rows with the server total.
 */
package com.welnoto.ischool.mvp.module.mychild.payrecords;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.model.ChargeHistoryModel;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.RecyclerViewWithFooter.OnLoadMoreListener;
import com.welnoto.ischool.view.RecyclerViewWithFooter.RecyclerViewWithFooter;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

/**
 * 描述：孩子缴费记录
 * 参数说明：
 *          <p>CHILD_UID set uid
 *          <p>CHILD_SID set sid
 */
public class PayRecordsActivity extends ActivityBase implements PayRecordsContract.PayRecordsView,
                                                                SwipeRefreshLayout.OnRefreshListener,
                                                                OnLoadMoreListener {

    /**
     * The extra keys are private, so start is the only way shown to supply the two ids.
     */
    private final static String CHILD_UID = "com.welnoto.ischool.mvp.module.mychild.payrecords.PayRecordsActivity.CHILD_UID";
    private final static String CHILD_SID = "com.welnoto.ischool.mvp.module.mychild.payrecords.PayRecordsActivity.CHILD_SID";

    @BindView(R.id.pay_records_title)
    TitleView mTitleView;
    @BindView(R.id.pay_records_recycler)
    RecyclerViewWithFooter mRecyclerView;
    @BindView(R.id.pay_records_swipe)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.pay_records_emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.pay_records_header)
    LinearLayout mLayoutHeader;

    private PayRecordsPresenter mPresenter;
    private PayRecordsAdapter   mAdapter;
    private long                userId;
    private long                schoolId;

    public static void start(Context context, long userId, long schoolId) {
        Intent intent = new Intent(context, PayRecordsActivity.class);
        intent.putExtra(CHILD_UID, userId);
        intent.putExtra(CHILD_SID, schoolId);
        context.startActivity(intent);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getLongExtra(CHILD_UID, 0L);
            schoolId = intent.getLongExtra(CHILD_SID, 0L);
        }
        // This also covers a null intent, where both ids keep their default of 0.
        if (userId ==0 || schoolId == 0) {
            finish();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_pay_records;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The empty view shows LOADING until the first response switches it to GONE, EMPTY or
        // ERROR.
        mEmptyView.setEmptyView(ListEmptyView.Status.LOADING);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(getString(R.string.child_info_look_pay));

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN );
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new PayRecordsAdapter(this);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter is attached before the presenter is created, so responses to the first
        // request find it in place.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);

        mPresenter = new PayRecordsPresenter(this);
        // true means refresh: the page index resets to 0 and the swipe spinner shows, even on
        // first open.
        mPresenter.getChildChargeHistory(userId, schoolId, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        mPresenter.getChildChargeHistory(userId, schoolId, true);
    }

    @Override
    public void onLoadMore() {
        // false asks for the next page; the presenter increments its page index before the
        // request.
        mPresenter.getChildChargeHistory(userId, schoolId, false);
    }

    @Override
    public void getDataFailed(String error) {
        ToastyUtil.showError(error);
    }

    @Override
    public void setPayRecordsItems(List<ChargeHistoryModel.ChargeHistoryItem> items) {
        // Only a refresh that returns rows shows the header; setNoData and getDataError hide it
        // again.
        mLayoutHeader.setVisibility(View.VISIBLE);
        mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        mAdapter.setData(items);
    }

    @Override
    public void addPayRecordsItems(List<ChargeHistoryModel.ChargeHistoryItem> items) {
        // Appends to the adapter's existing rows and is used only for pages after the first.
        mAdapter.addData(items);
    }

    @Override
    public void setNoData() {
        // Puts the list footer into its empty state before the EMPTY view is shown over the list.
        mRecyclerView.setEmpty();
        mLayoutHeader.setVisibility(View.GONE);
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void setLoading() {
        mRecyclerView.setLoading();
    }

    @Override
    public void setNoMore() {
        mRecyclerView.setEnd("没有更多数据");
    }

    @Override
    public void getDataError() {
        mLayoutHeader.setVisibility(View.GONE);
        mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
    }

    @Override
    public void showSwipeLoading() {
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request, so its callback does not act on this destroyed view.
        mPresenter.unSubscribe();
        mPresenter = null;
    }

    @Override
    public int getDataCount() {
        // Returns 0 before init creates the adapter or while it holds no list. The presenter
        // compares this count with totalRecordCount to decide when paging ends.
        if (mAdapter != null && mAdapter.mData != null) {
            return mAdapter.mData.size();
        } else {
            return 0;
        }
    }
}
