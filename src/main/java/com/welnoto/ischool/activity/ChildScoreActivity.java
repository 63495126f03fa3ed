/*
 * Shows a paged list of score messages for one student uid, with pull-to-refresh and load-more.
 * init reads the uid from a CommandArgument extra or from the long extra written by start, then
 * loads the first page. getScoreList moves pageIndex, calls the service, and on return updates the
 * list, totalRecordCount and the footer status. setEmptyView decides what the empty-state view
 * shows, and refreshComplete stops the refresh indicator after a short delay.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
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
import com.welnoto.ischool.adapter.ChildScoreAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.StudentScoreMsg;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ChildScoreActivity extends ActivityBase {
    /**
     * Intent extra key under which start stores the uid.
     */
    private static final String UID = "com.welnoto.ischool.activity.ChildScoreActivity.UID";
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.child_score_emptyView)
    ListEmptyView emptyView;
    @BindView(R.id.recyclerView)
    IRecyclerView recycler;
    private LinearLayoutManager mLinearLayoutManager;
    private List<StudentScoreMsg> list;
    private ChildScoreAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;

    /**
     * Paging state sent with every request; a refresh resets all three, and totalRecordCount stays
     * -1 until a page has loaded.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private int totalRecordCount = -1;
    /**
     * Student uid, -1 until it is read from the intent.
     */
    private long uID = -1;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_child_score;
    }

    /**
     * Starts this screen with the uid passed as a long extra under UID.
     */
    public static void start(Context context, long uid){
        Intent intent = new Intent(context,ChildScoreActivity.class);
        intent.putExtra(UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.score_exam_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        // A CommandArgument under command_argument takes precedence, and its uid goes through
        // intValue before being stored; otherwise the long UID extra is used, with -1 as the
        // default.
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (arg != null) {
            uID = arg.getArg("uid", -1).intValue();
        } else {
            uID = getIntent().getLongExtra(UID, -1);
        }

        // With no uid found, finish is called.
        if(uID == -1){
            finish();
        }

        list = new ArrayList<>();

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new ChildScoreAdapter(this, list);
        recycler.setLayoutManager(mLinearLayoutManager);
        //添加下拉刷新头
        ClassicRefreshHeaderView refreshHeaderView = new ClassicRefreshHeaderView(this);
        refreshHeaderView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 80)));
        //添加上拉加载更多尾巴
        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();
        recycler.setRefreshHeaderView(refreshHeaderView);
        // Pull-to-refresh hides the footer, shows the loading state and reloads from page 0.
        recycler.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh() {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                setEmptyView(ListEmptyView.Status.LOADING);
                getScoreList(true);
            }
        });
        recycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore() {
                // Load-more runs only when the footer allows it and the adapter reports at least
                // one item, so an empty list never starts it.
                if (loadMoreFooterView.canLoadMore() && adapter.getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    getScoreList(false);
                }
            }
        });

        recycler.setIAdapter(adapter);
        setEmptyView(ListEmptyView.Status.LOADING);
        getScoreList(true);

    }

    /**
     * A refresh resets paging to page 0. Load-more increments pageIndex before the request, and
     * that increment is undone when the request fails.
     */
    private void getScoreList(final boolean isRefresh) {
        if(isRefresh){
            pageIndex = 0;
            pageSize = 10;
            totalRecordCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        }else{
            pageIndex++;
        }
        AppService.getInstance().getStudentScoreMsgListAsync(uID, pageIndex, pageSize,
                totalRecordCount,
                new IAsyncCallback<ApiDataResult<StudentScoreMsgList>>() {

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        refreshComplete();
                        ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                        if(!isRefresh) pageIndex--;
                        if(!isRefresh) loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                        setEmptyView(ListEmptyView.Status.ERROR);
                    }

                    @Override
                    public void onComplete(ApiDataResult<StudentScoreMsgList> apiDataResult) {
                        refreshComplete();
                        // A non-null result with a non-zero resultCode is handled like a failure:
                        // the message is shown, a load-more step is undone and the error state is
                        // set.
                        if(apiDataResult!=null && apiDataResult.data!=null){
                            if(apiDataResult.resultCode!=0){
                                ToastyUtil.showError(apiDataResult.resultMsg);
                                if(!isRefresh) pageIndex--;
                                if(!isRefresh) loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                                setEmptyView(ListEmptyView.Status.ERROR);
                                return;
                            }
                            // A refresh replaces the rows; a load-more appends to them.
                            if(isRefresh)
                                list.clear();
                            list.addAll(apiDataResult.data.studentScoreMsgs);
                            adapter.notifyDataSetChanged();
                            totalRecordCount = apiDataResult.data.totalRecordCount;
                            // Chooses the footer state. Example with total 25 and size 10: after a
                            // refresh (page 0), 0 < 25, so the footer is hidden; pages 1 and 2
                            // give 10 and 20, still below 25; page 3 gives 30 >= 25 and sets
                            // THE_END. A total of 0 leaves the footer as it was.
                            if (pageIndex * pageSize >= totalRecordCount) {
                                if (totalRecordCount > 0)
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            } else {
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                            }
                            // EMPTY shows the empty state only while the list is still empty; with
                            // rows, setEmptyView hides the overlay.
                            setEmptyView(ListEmptyView.Status.EMPTY);
                            return;
                        }

                        // A null result or null data is handled the same way as a request error.
                        ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                        if(!isRefresh) pageIndex--;
                        if(!isRefresh) loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                        setEmptyView(ListEmptyView.Status.ERROR);
                    }
                });
    }

    /**
     * 设置页面显示
     */
    public void setEmptyView(ListEmptyView.Status status) {
        // When rows are shown the overlay is always hidden, and an ERROR is moved to the load-more
        // footer instead, so a failed load-more keeps the existing rows visible.
        if (list.size() > 0) {
            if(status == ListEmptyView.Status.ERROR){
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
            }
            status = ListEmptyView.Status.GONE;
        }
        if (status == ListEmptyView.Status.EMPTY) {
            emptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        } else if (status == ListEmptyView.Status.LOADING) {
            emptyView.setEmptyView(ListEmptyView.Status.LOADING);
        } else if (status == ListEmptyView.Status.ERROR) {
            emptyView.setEmptyView(ListEmptyView.Status.ERROR);
            if (DeviceHelper.networkConnected()) {
                emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
            }
        } else {
            emptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
    }

    private void refreshComplete(){
        // Clears the refreshing state 500 ms later through a new Handler; the null check covers
        // the bound view field being cleared before the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if(recycler!=null){
                    recycler.setRefreshing(false);
                }
            }
        }, 500);
    }

}
