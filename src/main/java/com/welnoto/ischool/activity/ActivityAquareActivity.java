/*
 * Shows a paged, pull-to-refresh list of campus activities. init works out the user id, wires the
 * title bar (back finishes the screen, the right button opens a web page through the scheme
 * manager) and the recycler, then starts a first load. Pull-to-refresh and load-more both go
 * through getActivityList, which keeps pageIndex, pageSize and totalRecordCount between calls and
 * either replaces or extends the shared actList. Every response ends in refreshComplete, which
 * stops the refresh spinner after a short delay, and setEmptyView, which chooses between the empty
 * view and the load-more footer depending on whether actList already holds items.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ActivityAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.EventModel;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 校园活动
 */
public class ActivityAquareActivity extends ActivityBase {

    /**
     * These three views are filled in by ButterKnife inside ActivityBase.setContentView, which
     * runs before init, so they are already set when init uses them.
     */
    @BindView(R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.activity_recycler)
    IRecyclerView recycler;
    @BindView(R.id.circle_aquare_emptyView)
    ListEmptyView emptyView;

    /**
     * Taken from the recycler in init before any listener can fire; every later call to setStatus
     * relies on it being set.
     */
    private LoadMoreFooterView loadMoreFooterView;
    private ActivityAdapter mAdapter;

    //初始化页码和分页条数
    private int pageIndex = 0;
    /**
     * Reset to 10 on each refresh and multiplied by pageIndex to decide when the last page has
     * been reached.
     */
    private int pageSize = 10;
    /**
     * Stays -1 until the first successful response, is sent with every request and is set back to
     * -1 on refresh.
     */
    private int totalRecordCount = -1;

    /**
     * The adapter is given this same list, so it is changed in place and followed by
     * notifyDataSetChanged; its size also decides how setEmptyView behaves.
     */
    private List<EventModel> actList = new ArrayList<>();

    /**
     * Stays -1 if neither the launching argument nor a logged-in user supplies an id.
     */
    private long mUID = -1;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_square;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // When the screen is opened through a scheme command, the uid comes from its argument
        // (default -1); otherwise it comes from the current user, if there is one.
        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (commandArgument != null) {
            mUID = commandArgument.getArg("uid", -1);
        } else {
            if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null)
                mUID = AppService.getInstance().getCurrentUser().uid;
        }
        titleBar.setTitle(R.string.school_activity_square);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.school_activity_my));
        // Opens the "my activities" web page through the scheme manager and passes the page title
        // as an extra.
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("title", ResourceHelper.getString(R.string.school_activity_my));
                SchemeParserManager.showScheme(ActivityAquareActivity.this,
                        Tools.getWebViewUrl("/webview/webview_login/activities/index/mactivity?action=my"), extras);
            }
        });

        mAdapter = new ActivityAdapter(R.layout.layout_item_activity, this, actList);
        ClassicRefreshHeaderView header = new ClassicRefreshHeaderView(this);//自定义下拉刷新视图
        // Header height is 80dp converted to pixels for the current screen density.
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(ActivityAquareActivity.this, 80)));
        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();
        recycler.setRefreshHeaderView(header);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycler.setIAdapter(mAdapter);
        recycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The footer is hidden while refreshing so it does not show a stale end or error
                // state next to the loading view.
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                setEmptyView(ListEmptyView.Status.LOADING);
                getActivityList(true);
            }
        });
        recycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more only starts when the footer allows it and the list already has rows,
                // which stops it firing on an empty list or while a load-more is in flight.
                if (loadMoreFooterView.canLoadMore() && mAdapter.getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    getActivityList(false);
                }
            }
        });

        // The first load is a refresh, so the paging state starts from page 0.
        setEmptyView(ListEmptyView.Status.LOADING);
        getActivityList(true);
    }

    /**
     * 获取校园活动列表
     */
    private void getActivityList(final boolean isRefresh) {
        // A refresh starts over: page 0, size 10, an unknown total and a hidden footer.
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 10;
            totalRecordCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            // The page index moves forward before the request is sent, so the request asks for the
            // next page. It is moved back if that request fails.
            pageIndex++;
        }
        AppService.getInstance().getSxActivitysAsync(pageIndex, pageSize, totalRecordCount, new AsyncCallbackWrapper<ApiDataResult<EventList>>() {
            @Override
            public void onComplete(ApiDataResult<EventList> value) {
                // Called on every outcome, so the spinner always stops even when a request fails.
                refreshComplete();
                // A missing body, data or event list counts as a failure. On load-more the page
                // index is moved back so the same page is asked for again on the next try.
                if (value == null || value.data == null || value.data.events == null) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                    if (!isRefresh) {
                        pageIndex--;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                    return;
                }
                // A non-zero resultCode is handled the same way as a missing body.
                if (value.resultCode != 0) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                    if (!isRefresh) {
                        pageIndex--;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                    return;
                }
                // Only a refresh clears the list; load-more appends the new page after the rows
                // already shown.
                if (isRefresh) {
                    actList.clear();
                }
                actList.addAll(value.data.events);
                mAdapter.notifyDataSetChanged();
                totalRecordCount = value.data.totalRecordCount;
                // Example with 25 records and pageSize 10: pageIndex 0, 1 and 2 give 0, 10 and 20,
                // all below 25, so the footer stays hidden; pageIndex 3 gives 30 >= 25, which
                // shows THE_END. When the total is 0, nothing is set.
                if (pageIndex * pageSize >= totalRecordCount) {
                    if (totalRecordCount > 0) {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                } else {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                }
                // EMPTY is passed on every success; setEmptyView changes it to GONE when the list
                // has rows, so the empty view only shows when the result really is empty.
                setEmptyView(ListEmptyView.Status.EMPTY);
                super.onComplete(value);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                refreshComplete();
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                if (!isRefresh) {
                    pageIndex--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                setEmptyView(ListEmptyView.Status.ERROR);
                super.onError(error);
            }
        });
    }

    /**
     * 设置emptyview的显示模式
     */
    public void setEmptyView(ListEmptyView.Status status) {
        // When rows are already shown, the full-screen empty view is always hidden, and an error
        // is shown in the footer instead so the existing list stays visible.
        if (actList.size() > 0) {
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
                // The error text is only replaced when the device reports a network connection;
                // otherwise the view keeps its default error text.
                if (DeviceHelper.networkConnected()) {
                    emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
                }
            } else {
                emptyView.setEmptyView(ListEmptyView.Status.GONE);
            }
        }
    }

    /**
     * Stops the refresh animation 500 ms later through a Handler on the calling thread's looper.
     * The null check covers the view having been unbound by then.
     */
    private void refreshComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recycler != null) {
                    recycler.setRefreshing(false);
                }
            }
        }, 500);
    }
}
