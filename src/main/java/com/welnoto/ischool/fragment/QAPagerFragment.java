/*
 * Shows a paged, pull-to-refresh list of questions for one user and record type, loaded through
 * AppService. init reads the type and uid arguments, falling back to the logged-in user's uid when
 * none was passed. It then wires the recycler's header, footer and listeners, registers a local
 * broadcast receiver and starts the first refresh. getData resets or advances the page counters,
 * fetches a page and merges it into qaList, which the adapter renders; the footer status and
 * setEmptyView then reflect the outcome. Broadcasts about sent questions, answers, forwards and
 * closed details either reload from the first page or patch counters on the matching item in
 * place.
 */
package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.QuestionRecyclerAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

public class QAPagerFragment extends FragmentBase {

    private static final String TAG = QAPagerFragment.class.getSimpleName();

    @BindView(R.id.recycler_qa)
    IRecyclerView recycler;
    @BindView(R.id.qa_pager_emptyView)
    ListEmptyView emptyView;

    /**
     * A refresh in getData resets these three; totalPageCount stays -1 until a successful response
     * supplies it.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private long totalPageCount = -1;
    private QuestionRecyclerAdapter mAdapter;
    private LoadMoreFooterView loadMoreFooterView;

    private int recordType = 1;
    private long mUID = -1;
    /**
     * The adapter is built over this same list instance, so it is cleared, filled and patched in
     * place, each time followed by notifyDataSetChanged, and never replaced.
     */
    private List<Question> qaList = new ArrayList<>();

    /**
     * init reads these arguments back with defaults 1 and -1, so a uid of -1 means the current
     * user's uid is used instead.
     */
    public static QAPagerFragment newInstance(int type, long uid) {

        QAPagerFragment qaPagerFragment = new QAPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putLong("uid", uid);
        qaPagerFragment.setArguments(bundle);
        return qaPagerFragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_qa_pager;
    }

    @Override
    protected void init(Bundle bundle) {
        Bundle arguments = getArguments();
        recordType = arguments.getInt("type", 1);
        mUID = arguments.getLong("uid", -1);
        // If no user is logged in either, mUID stays -1 and is handed to the adapter as is.
        if (mUID == -1) {
            if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
                LoginUser user = AppService.getInstance().getCurrentUser();
                mUID = user.uid;
            }
        }

        mAdapter = new QuestionRecyclerAdapter(R.layout.layout_item_qa, qaList, getActivity(), mUID);
        ClassicRefreshHeaderView headerView = new ClassicRefreshHeaderView(getActivity());
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getActivity(), 80f)));
        // The footer is fetched before the listeners are attached because both listeners and
        // getData set its status.
        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();

        recycler.setRefreshHeaderView(headerView);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.setIAdapter(mAdapter);
        recycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                setEmptyView(ListEmptyView.Status.LOADING);
                getData(true);
            }
        });
        recycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is skipped while the footer says it cannot load and while the list is
                // empty, so the first page only ever comes from a refresh.
                if (loadMoreFooterView.canLoadMore() && mAdapter.getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    getData(false);
                }
            }
        });
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver();

        setEmptyView(ListEmptyView.Status.LOADING);
        getData(true);
    }

    /**
     * 获取我的提问列表
     */
    private void getData(final boolean isRefresh) {

        // A refresh restarts at page 0 with a page size of 10, replacing the field's initial 20,
        // and hides the footer until the response arrives.
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 10;
            totalPageCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            // Incremented before the request and rolled back on failure, so a retried load
            // after an error asks for the same page.
            pageIndex++;
        }

        AppService.getInstance().getMyQuestionListAsync(pageIndex, pageSize, recordType, new IAsyncCallback<ApiDataResult<QuestionList>>() {
            @Override
            public void onComplete(ApiDataResult<QuestionList> result) {

                refreshComplete();
                // A null result, null data or a nonzero resultCode are handled like onError: a
                // toast, the page increment undone for a load-more, and an ERROR status, which
                // setEmptyView turns into a footer error when items are already shown.
                if (result == null || result.data == null) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                    if (!isRefresh) {
                        pageIndex--;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                } else if (result.resultCode != 0) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                    if (!isRefresh) {
                        pageIndex--;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                } else {
                    // Old items are dropped only once new data has arrived, so a failed refresh
                    // leaves the previous list visible.
                    if (isRefresh) {
                        qaList.clear();
                    }
                    qaList.addAll(result.data.questions);
                    totalPageCount = result.data.totalPageCount;
                    mAdapter.notifyDataSetChanged();

                    // With totalPageCount 3, the footer shows THE_END once pageIndex reaches 3 and
                    // is hidden at pageIndex 1 so more can load. With totalPageCount 0, the footer
                    // keeps its current status, which is GONE after a refresh.
                    if (pageIndex >= totalPageCount) {
                        if (totalPageCount > 0) {
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    }
                    // EMPTY is passed even when items arrived; setEmptyView turns it into GONE
                    // whenever the list is not empty.
                    setEmptyView(ListEmptyView.Status.EMPTY);
                }
            }

            @Override
            public void onError(ErrorInfo info) {

                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                if (!isRefresh) {
                    pageIndex--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                setEmptyView(ListEmptyView.Status.ERROR);
                // This path clears the refresh indicator at once rather than through the delayed
                // refreshComplete.
                recycler.setRefreshing(false);
            }
        });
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

    private SendReceiver sendReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null if onDestroy runs before init has registered it.
        if (null != sendReceiver) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendReceiver);
        }
    }

    /**
     * 提问、回答、转发、详情关闭
     */
    private void registerReceiver() {
        // One receiver instance is registered under four filters and tells them apart by the
        // intent action.
        sendReceiver = new SendReceiver();
        //提问
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.qusetion_send_succeed"));
        //回答
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.answer_send_succeed"));
        //转发
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.forward_send_succeed"));
        //详情关闭
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.detail_closd"));
    }

    class SendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.welnoto.ischool.action.qusetion_send_succeed".equals(action)) {//提问

                // A newly asked question reloads the list from the first page.
                getData(true);

            } else if ("com.welnoto.ischool.action.answer_send_succeed".equals(action)) {//回答

                // Only the id of the broadcast Question is used, to find the local copy whose
                // answerCount is bumped; if no copy is found, the adapter is still notified but
                // nothing changes.
                Question question = (Question) intent.getSerializableExtra("answer_back_data");
                if (question != null) {
                    int position = getListPosition(question);
                    if (position >= 0) {
                        qaList.get(position).answerCount++;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.forward_send_succeed".equals(action)) {//转发

                Question question = (Question) intent.getSerializableExtra("forward_back_data");
                if (question != null) {
                    int position = getListPosition(question);
                    if (position >= 0) {
                        // A forward both increments forwardCount and marks the local item as
                        // followed.
                        qaList.get(position).forwardCount++;
                        qaList.get(position).isFollowed = true;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.detail_closd".equals(action)) {//详情

                Question question = (Question) intent.getSerializableExtra("detail_back_data");
                if (question != null) {
                    // Closing the detail view reloads the whole list, but only when the broadcast
                    // carries a question.
                    getData(true);
                }
            }
        }
    }

    /**
     * 获取当前位置
     */
    private int getListPosition(Question question) {

        // Linear scan by id that returns the first matching index, or -1 when none matches.
        for (int i = 0; i < qaList.size(); i++) {
            if (qaList.get(i).id == question.id) {
                return i;
            }
        }
        return -1;
    }

    public void setEmptyView(ListEmptyView.Status status) {

        // While items are shown, the empty view is hidden whatever status is asked for, and an
        // ERROR is moved to the load-more footer instead.
        if (qaList.size() > 0) {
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
                // The network-error text is set only when a connection is reported; otherwise the
                // view keeps its default error text.
                if (DeviceHelper.networkConnected()) {
                    emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
                }
            } else {
                emptyView.setEmptyView(ListEmptyView.Status.GONE);
            }
        }
    }

    /**
     * 刷新完成
     */
    private void refreshComplete() {

        // The indicator is cleared 500 ms later on the calling thread's looper; the null check
        // covers the view having been unbound by then.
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
