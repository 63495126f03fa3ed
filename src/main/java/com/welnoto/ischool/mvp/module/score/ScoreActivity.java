/*
 * Shows the score reports of the currently selected class as a paged, pull-to-refresh list, with
 * subject and time filters and, for non-parent builds, a title button that opens
 * ScoreBaseInfoActivity for a result. init labels the filter buttons and calls setData, which
 * wires the refresh header, adapter, item clicks and listeners, then starts the first load.
 * getData asks AppService for one page, using the shared paging fields and the filter codes set by
 * the popups. Each callback updates scoreReportList, the load-more footer and the empty view
 * through setEmptyView, then refreshComplete stops the spinner. A SendScoreEvent puts the list
 * back into its refreshing state.
 */
package com.welnoto.ischool.mvp.module.score;

import android.content.Intent;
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
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ScoreBaseInfoActivity;
import com.welnoto.ischool.activity.ScoreDetailsActivity;
import com.welnoto.ischool.adapter.ReportAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SendScoreEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.ScoreReportList;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.ListPopWindow;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.SpinnerButton;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScoreActivity extends ActivityBase {
    public static final int REQUEST_CODE = 1024;
    private static final String TAG = "ScoreActivity";
    //title
    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.btn_sipnner_subject)
    SpinnerButton btnSipnnerSubject;
    @BindView(R.id.btn_sipnner_time)
    SpinnerButton btnSipnnerTime;
    @BindView(R.id.circle_score_recycler)
    IRecyclerView recycler;
    private ReportAdapter mAdapter;
    /**
     * Zero-based page number. A refresh resets it to 0, each load-more adds 1, and a failed
     * load-more or a failed non-error-code response takes it back by 1.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Total count reported by the server, sent back with every request. It is -1 until the first
     * successful page, and each refresh resets it to -1.
     */
    private int totalRecordCount = -1;
    @BindView(R.id.layout_btn)
    LinearLayout layoutBtn;
    @BindView(R.id.circle_score_emptyView)
    ListEmptyView emptyView;
    /**
     * 当前班级ID
     */
    private long mGroupId;
    /**
     * Subject filter code sent to the server: 0 for the last popup entry, otherwise the popup
     * position plus one.
     */
    private int courseType = 0;
    /**
     * Not reassigned anywhere in this class, so every request sends 0.
     */
    private int testType = 0;

    private LoadMoreFooterView loadMoreFooterView;
    private List<ScoreReport> scoreReportList = new ArrayList<>();
    /**
     * Time filter code, set from the time popup the same way courseType is set from the subject
     * popup.
     */
    private int filterSType = 0;
    /**
     * Group read by the latest getData; setEmptyView checks it to pick the no-class error text.
     */
    private Group lastGroup;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_circle_score;
    }

    /**
     * Delivered on the main thread only while the activity is registered, which is from the first
     * onStart until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendScoreEvent event) {
        Log.e(TAG, "通知收到:");
        if (event != null && recycler != null) {
            recycler.setRefreshing(true);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        btnSipnnerSubject.setTitleText("科目");
        btnSipnnerTime.setTitleText("时间");
        setData();
        Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (lastSelectedGroup == null) {
            ToastyUtil.showWarning("请先选择好班级！");
            finish();
            return;
        }
        mGroupId = lastSelectedGroup.gid;
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(lastSelectedGroup.nickName);
        // The send button is only added for non-parent builds.
        if (!ProjectVersion.isParent()) {
            initTitleRight();

        }
    }

    private void initTitleRight() {
        mTitleView.setRightButtonText(getResourceString(R.string.icon_main_send));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycler != null) {
                    IntentUtil.newIntentForResult(ScoreActivity.this, ScoreBaseInfoActivity.class, 3000);
                }
            }
        });
    }

    /**
     * loadMoreFooterView must be assigned before any getData call, because both the refresh path
     * and every callback set its status.
     */
    private void setData() {
        ClassicRefreshHeaderView mClassicRefreshHeaderView = new ClassicRefreshHeaderView(this);
        mClassicRefreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 80)));

        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();
        recycler.setRefreshHeaderView(mClassicRefreshHeaderView);
        mAdapter = new ReportAdapter(this, scoreReportList);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, final int position) {
                LogUtils.i(TAG, "点击了" + position);
                // The click position is taken as one past the list index, so position 1 opens the
                // report at index 0; the detail screen gets only that report's id under
                // "extra_id".
                if (scoreReportList.get(position - 1) != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("report", scoreReportList.get(position - 1));
                    Intent intent = new Intent(ScoreActivity.this, ScoreDetailsActivity.class);
                    intent.putExtra("extra_id", scoreReportList.get(position - 1).id);
                    startActivity(intent);
                }
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        recycler.setIAdapter(mAdapter);
        recycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setEmptyView turns LOADING into GONE when items are already shown, so the
                // placeholder only appears over an empty list.
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                setEmptyView(ListEmptyView.Status.LOADING);
                getData(true);
            }
        });
        recycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more is only sent when the footer allows it and the adapter has items, so
                // an empty list never pages.
                if (loadMoreFooterView.canLoadMore() &&
                        mAdapter.getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    getData(false);
                }
            }
        });
        setEmptyView(ListEmptyView.Status.LOADING);
        getData(true);
    }

    /**
     * A refresh restarts from page 0 with size 10 and an unknown total. A load-more increments
     * pageIndex before the request, so the request names the next page.
     */
    private void getData(final boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 10;
            totalRecordCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            pageIndex = pageIndex + 1;
        }
        lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (lastGroup == null) {
            setEmptyView(ListEmptyView.Status.ERROR);
            refreshComplete();
            return;
        }
        AppService.getInstance().getScoreReportListAsync(lastGroup.gid, courseType, testType,
                filterSType, pageIndex, pageSize, totalRecordCount, new IAsyncCallback<ApiDataResult<ScoreReportList>>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                        if (!isRefresh) {
                            pageIndex--;
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                        }
                        setEmptyView(ListEmptyView.Status.ERROR);
                        refreshComplete();

                    }

                    @Override
                    public void onComplete(ApiDataResult<ScoreReportList> data) {

                        // A refresh clears the list before adding, so the new page replaces
                        // everything; a load-more appends to what is shown.
                        if (data != null && data.resultCode == 0 && data.data != null && data.data.scoreReports != null) {
                            if (isRefresh) {
                                scoreReportList.clear();
                                Log.e(TAG, "onComplete: 刷新成功:" + data.data.scoreReports.toString());
                            } else {
                                Log.e(TAG, "onComplete: 加载成功:" + data.data.scoreReports.toString());
                            }
                            scoreReportList.addAll(data.data.scoreReports);
                            mAdapter.notifyDataSetChanged();
                            totalRecordCount = data.data.totalRecordCount;
                            // Example with pageSize 10 and totalRecordCount 25: pageIndex 1 gives
                            // 20 < 25, so the footer stays GONE and more pages can load; pageIndex
                            // 2 gives 30 >= 25, so the footer shows THE_END. With a total of 0 the
                            // footer is left as it was.
                            if ((pageIndex + 1) * pageSize >= totalRecordCount) {
                                if (totalRecordCount > 0) {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                }
                            } else {
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                            }
                            // EMPTY becomes GONE inside setEmptyView whenever the list has items,
                            // so the empty placeholder only shows when no reports exist.
                            setEmptyView(ListEmptyView.Status.EMPTY);
                        } else if (data != null) {
                            ToastyUtil.showError(data.resultMsg);
                            // Result code 4 is treated as no data: a refresh empties the list and
                            // a load-more marks the end, and the list is redrawn either way.
                            if(data.resultCode==4){
                                if (isRefresh) {
                                    scoreReportList.clear();
                                } else {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                }
                                List<ScoreReport> scoreReports=new ArrayList<>();
                                scoreReportList.addAll(scoreReports);
                                mAdapter.notifyDataSetChanged();
                                setEmptyView(ListEmptyView.Status.EMPTY);
                            }else {
                                if(scoreReportList.size()>0){
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                }
                                pageIndex--;
                                setEmptyView(ListEmptyView.Status.ERROR);
                            }
                        } else if (!isRefresh) {
                            pageIndex--;
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                        }
                        refreshComplete();
                    }
                });

    }


    /**
     * With items in the list, the placeholder is always hidden and an ERROR is moved to the
     * load-more footer. With an empty list and ERROR, the text is set to the network error when
     * connected and to the no-class text when lastGroup is null, the latter winning; otherwise the
     * existing text stays.
     */
    public void setEmptyView(ListEmptyView.Status status) {

        if (scoreReportList.size() > 0) {
            if (status == ListEmptyView.Status.ERROR) {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
            }
            status = ListEmptyView.Status.GONE;
        }
        if (emptyView != null) {
            if (status == ListEmptyView.Status.EMPTY) {
                emptyView.setEmptyView(ListEmptyView.Status.EMPTY);

            } else if (status == ListEmptyView.Status.LOADING) {
                emptyView.setEmptyView(ListEmptyView.Status.LOADING);

            } else if (status == ListEmptyView.Status.ERROR) {
                emptyView.setEmptyView(ListEmptyView.Status.ERROR);

                if (DeviceHelper.networkConnected()) {
                    emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
                }
                if (lastGroup == null) {
                    emptyView.setErrorText(ResourceHelper.getString(R.string.empty_no_class));
                }
            } else {
                emptyView.setEmptyView(ListEmptyView.Status.GONE);

            }
        }
    }

    private void registerReceiver() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the isRegistered check avoids
        // registering twice. Unregistering only in onDestroy keeps events arriving while the
        // activity is stopped.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新停止
     */
    private void refreshComplete() {
        // The spinner stops 500 ms after the result. recycler is null-checked because the delayed
        // run can come after unbind has cleared the field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //数据加载完成回调
                if (recycler != null) {
                    recycler.setRefreshing(false);
                }
            }
        }, 500);
    }

    @OnClick({R.id.btn_sipnner_subject, R.id.btn_sipnner_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sipnner_subject:
                final ListPopWindow popWindow = new ListPopWindow(this);
                popWindow.setTitle("全部科目");
                popWindow.setContentListAdapter(new BaseListAdapter<String>(this,
                        ScoreBasicReport.getTestSubjectHasNone(), R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder helper, String item, int position) {
                        helper.setText(R.id.textView, item);
                    }
                });
                popWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Example with a five-entry list: position 0 gives code 1 and position 3
                        // gives code 4, while the last position (4) gives code 0. The reload then
                        // restarts from page 0 with the new code.
                        courseType = position + 1;
                        if (position == parent.getAdapter().getCount() - 1) {
                            courseType = 0;
                        }
                        getData(true);
                        btnSipnnerSubject.setTitleText((String) parent.getAdapter().getItem(position));
                        popWindow.dismiss();
                    }
                });
                popWindow.showAsDropDown(layoutBtn);
                break;
            case R.id.btn_sipnner_time:
                final ListPopWindow popWindowTime = new ListPopWindow(this);
                popWindowTime.setTitle("全部时间");
                popWindowTime.setContentListAdapter(new BaseListAdapter<String>(this,
                        ScoreBasicReport.getDataType(), R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder helper, String item, int position) {
                        helper.setText(R.id.textView, item);
                    }
                });
                popWindowTime.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same position-to-code mapping as the subject popup, applied to
                        // filterSType.
                        filterSType = position + 1;
                        if (position == parent.getAdapter().getCount() - 1) {
                            filterSType = 0;
                        }
                        getData(true);
                        btnSipnnerTime.setTitleText((String) parent.getAdapter().getItem(position));
                        popWindowTime.dismiss();
                    }
                });
                popWindowTime.showAsDropDown(layoutBtn);
                break;
        }
    }
}
