/*
 * Shows a paged, pull-to-refresh list of score reports for the class currently selected in
 * RuntimeConfig, filtered by subject and time choices from two drop-down buttons. Every reload
 * goes through getData: pull-to-refresh, load-more, a filter pick, the local class-switch
 * broadcast and an EventBus SendScoreEvent all lead to it. Its callback updates scoreReportList,
 * the adapter that shares that list, the load-more footer and the empty view. setEmptyView decides
 * between showing state on the empty view or on the footer, depending on whether the list already
 * holds rows. Unbinding can set the bound views to null, which is why delayed work checks recycler
 * first.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ScoreDetailsActivity;
import com.welnoto.ischool.adapter.ReportAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SendScoreEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.ScoreReportList;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.ListPopWindow;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.SpinnerButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleScoreFragment extends FragmentBase {
    private static final String TAG ="CircleScoreFragment" ;

    public static CircleScoreFragment newInstance() {
        return new CircleScoreFragment();
    }

    private SendReceiver sendReceiver;
    /**
     * Zero-based number of the page most recently requested; load-more increments it before the
     * request and a failed load-more steps it back.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * -1 means no total is known yet; it is sent with each request and replaced by the server's
     * total after a successful page.
     */
    private int totalRecordCount = -1;
    /**
     * Re-read from RuntimeConfig on every getData call; setEmptyView also reads it to choose the
     * no-class error text.
     */
    private Group lastGroup;
    /**
     * Filter codes sent with every request; 0 is what the last entry of each drop-down selects.
     * testType is never changed in this class and stays 0.
     */
    private int courseType = 0;
    private int testType = 0;
    private int filterSType = 0;
    /**
     * The adapter is built on this same list, so it is only mutated in place and each change is
     * followed by notifyDataSetChanged.
     */
    private List<ScoreReport> scoreReportList = new ArrayList<>();
    private LoadMoreFooterView loadMoreFooterView;
    private ReportAdapter mAdapter;

    //刷新通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendScoreEvent event) {
        Log.e(TAG, "通知收到:");
        // Any SendScoreEvent puts the list into its refreshing state; recycler is checked because
        // unbind may already have set it to null while this subscriber is still registered.
        if (event != null && recycler != null){
            recycler.setRefreshing(true);
        }
    }

    @BindView(R.id.btn_sipnner_subject)
    SpinnerButton btnSipnnerSubject;
    @BindView(R.id.btn_sipnner_time)
    SpinnerButton btnSipnnerTime;
    @BindView(R.id.circle_score_recycler)
    IRecyclerView recycler;
    @BindView(R.id.layout_btn)
    LinearLayout layoutBtn;
    @BindView(R.id.circle_score_emptyView)
    ListEmptyView emptyView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_circle_score;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        btnSipnnerSubject.setTitleText("科目");
        btnSipnnerTime.setTitleText("时间");
        setData();
    }



    /**
     * Registers the class-switch receiver, wires the header, adapter and listeners, then starts
     * the first load with the loading placeholder showing.
     */
    private void setData() {
        registerReceiver();
        final ClassicRefreshHeaderView header = new ClassicRefreshHeaderView(getActivity());
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getActivity(), 80)));

        // Kept in a field because refresh, load-more, getData and setEmptyView all change its
        // status.
        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();
        recycler.setRefreshHeaderView(header);
        mAdapter = new ReportAdapter(getActivity(),scoreReportList);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                LogUtils.i(TAG,"点击了"+position);
                // The click position is one higher than the list index, so position 1 opens
                // scoreReportList.get(0); only the report id goes to the details screen.
                if (scoreReportList.get(position-1)!=null){
                  HashMap<String ,ScoreReport>map=new HashMap<>();
                  map.put("report",scoreReportList.get(position-1));
                  Intent intent=new Intent(getActivity(), ScoreDetailsActivity.class);
                  intent.putExtra("extra_id",scoreReportList.get(position-1).id);
                  getActivity().startActivity(intent);
                }
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.setIAdapter(mAdapter);
        recycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With rows present, setEmptyView turns LOADING into GONE, so existing rows stay
                // visible while page 0 reloads.
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                setEmptyView(ListEmptyView.Status.LOADING);
                getData(true);
            }
        });
        recycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads only when the footer allows it and the adapter has items, so an empty list
                // never asks for a further page.
                if (loadMoreFooterView.canLoadMore() && mAdapter.getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    getData(false);
                }
            }
        });
        setEmptyView(ListEmptyView.Status.LOADING);
        getData(true);

    }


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


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // onStart runs each time the fragment returns to the foreground and EventBus rejects
        // registering the same subscriber twice, hence the check; onDestroy does the matching
        // unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    /**
     * A refresh resets paging to page 0 of 10 with no known total; a load-more advances pageIndex
     * first, so the counters describe the page in flight.
     */
    private void getData(boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 10;
            totalRecordCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            pageIndex++;
        }

        lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        //没有绑定班级
        if (lastGroup == null) {
            setEmptyView(ListEmptyView.Status.ERROR);
            refreshComplete();
            return;
        }
        AppService.getInstance().getScoreReportListAsync(lastGroup.gid, courseType, testType, filterSType
                , pageIndex, pageSize, totalRecordCount, new IAsyncCallback<ApiDataResult<ScoreReportList>>() {
                    @Override
                    public void onComplete(ApiDataResult<ScoreReportList> result) {
                        // On success a refresh replaces the list and a load-more appends to it.
                        if (result != null && result.resultCode == 0 && result.data!=null && result.data.scoreReports!=null) {
                            if (isRefresh) {
                                scoreReportList.clear();
                                Log.e(TAG, "onComplete: 刷新成功:"+result.data.scoreReports.toString() );

                            } else {
                                Log.e(TAG, "onComplete: 加载成功:"+result.data.scoreReports.toString() );

                            }
                            scoreReportList.addAll(result.data.scoreReports);
                            mAdapter.notifyDataSetChanged();
                            totalRecordCount = result.data.totalRecordCount;
                            // End test on the rows fetched so far: pageIndex 2, pageSize 10, total
                            // 25 gives 30 >= 25, so the footer shows THE_END; with a total of 0
                            // the footer keeps its current status.
                            if ((pageIndex + 1) * pageSize >= totalRecordCount) {
                                if (totalRecordCount > 0) {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                }
                            } else {
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                            }
                            // EMPTY only reaches the empty view when no rows are held; with rows
                            // setEmptyView hides it.
                            setEmptyView(ListEmptyView.Status.EMPTY);
                        } else if (result != null && result.resultCode == 4) {
                            if (isRefresh) {
                                scoreReportList.clear();
                            }
                            scoreReportList.addAll(new ArrayList<ScoreReport>());
                            mAdapter.notifyDataSetChanged();
                            setEmptyView(ListEmptyView.Status.EMPTY);
                        } else {
                            // With rows present the footer is set to THE_END here, but
                            // setEmptyView(ERROR) below switches it to ERROR because the list is
                            // non-empty.
                            if (scoreReportList.size()>0){
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }

                            // This undoes the increment made for load-more so a retry asks for the
                            // same page.
                            if (!isRefresh) {
                                pageIndex--;
                            }
                            // A null result gives no toast since it carries no message.
                            if (result != null) {
                                ToastyUtil.showError(result.resultMsg);
                            }
                            setEmptyView(ListEmptyView.Status.ERROR);
                        }
                        refreshComplete();
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                        ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                        // Only a load-more steps the page back and marks the footer, so the next
                        // attempt repeats the same page; a refresh stays at page 0.
                        if (!isRefresh) {
                            pageIndex--;
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                        }
                        setEmptyView(ListEmptyView.Status.ERROR);
                        refreshComplete();
                    }
                });
    }

    @OnClick({R.id.btn_sipnner_subject, R.id.btn_sipnner_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sipnner_subject:
                final ListPopWindow listPopWindow = new ListPopWindow(getActivity());
                listPopWindow.setTitle("全部科目");
                listPopWindow.setContentListAdapter(new BaseListAdapter<String>(getActivity(),
                        ScoreBasicReport.getTestSubjectHasNone(), R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder helper, String item, int position) {
                        helper.setText(R.id.textView, item);
                    }
                });
                listPopWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Row i sends i+1, except the last row, which sends 0. With five rows, row
                        // 0 sends 1, row 3 sends 4 and row 4 sends 0.
                        courseType = i+1;
                        if (i == adapterView.getAdapter().getCount()-1){
                            courseType = 0;
                        }
                        // A new filter reloads from page 0 before the button title takes the
                        // picked text.
                        getData(true);
                        btnSipnnerSubject.setTitleText((String) adapterView.getAdapter().getItem(i));
                        listPopWindow.dismiss();
                    }
                });
                listPopWindow.showAsDropDown(layoutBtn);
                break;
            case R.id.btn_sipnner_time:
                final ListPopWindow listPopWindow1 = new ListPopWindow(getActivity());
                listPopWindow1.setTitle("全部时间");
                listPopWindow1.setContentListAdapter(new BaseListAdapter<String>(getActivity(),
                        ScoreBasicReport.getDataType(), R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder helper, String item, int position) {
                        helper.setText(R.id.textView, item);
                    }
                });
                listPopWindow1.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Same mapping as the subject filter: row i sends i+1 and the last row
                        // sends 0.
                        filterSType = i+1;
                        if (i == adapterView.getAdapter().getCount()-1){
                            filterSType = 0;
                        }
                        getData(true);
                        btnSipnnerTime.setTitleText((String) adapterView.getAdapter().getItem(i));
                        listPopWindow1.dismiss();
                    }
                });
                listPopWindow1.showAsDropDown(layoutBtn);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the guarded registration in onStart.
        EventBus.getDefault().unregister(this);

        // The receiver exists only after setData has run, so it may still be null here.
        if (sendReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendReceiver);
        }
    }

    private void registerReceiver() {
        sendReceiver = new SendReceiver();
        // The same action string is checked again in SendReceiver.onReceive.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.switch_class_succeed"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 刷新完成.
     */
    private void refreshComplete() {
        // Clears the refresh indicator 500 ms later instead of at once; recycler is checked again
        // because unbind may set it to null within that delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recycler != null) {
                    recycler.setRefreshing(false);
                }
            }
        }, 500);
    }

    private class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welnoto.ischool.action.switch_class_succeed".equals(intent.getAction())) {
                // A class switch reloads from page 0, and getData re-reads the selected class.
                getData(true);
            }
        }
    }

    public void setEmptyView(ListEmptyView.Status status) {
        // Rows on screen take priority: with a non-empty list the empty view is hidden whatever
        // status is passed, and an ERROR is shown on the footer instead.
        if (scoreReportList.size() > 0) {
            if (status == ListEmptyView.Status.ERROR){
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
            }
            status = ListEmptyView.Status.GONE;
        }
        if (emptyView != null) {
            if (status == ListEmptyView.Status.EMPTY) {
                emptyView.setEmptyView(ListEmptyView.Status.EMPTY);
            }
            else if (status == ListEmptyView.Status.LOADING) {
                emptyView.setEmptyView(ListEmptyView.Status.LOADING);
            }
            else if (status == ListEmptyView.Status.ERROR) {
                emptyView.setEmptyView(ListEmptyView.Status.ERROR);
                if (DeviceHelper.networkConnected()) {
                    emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
                }
                // Set after the network text, so the no-class text wins when both conditions hold.
                if (lastGroup == null) {
                    emptyView.setErrorText(ResourceHelper.getString(R.string.empty_no_class));
                }
            } else {
                emptyView.setEmptyView(ListEmptyView.Status.GONE);
            }
        }
    }
}
