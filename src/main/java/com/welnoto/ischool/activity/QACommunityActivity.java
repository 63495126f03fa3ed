/*
 * Shows a paged, filterable list of questions in a pull-to-refresh recycler and keeps it in sync
 * with other screens. init wires the title bar, adapter, refresh header and footer, registers a
 * local broadcast receiver, then requests the category list and the first page. getQAList does all
 * list loading: it resets paging on refresh or advances pageIndex on load-more, and its callback
 * updates qaList, the footer and the empty view. Three filter buttons open pop-up lists that set
 * mHotIndex, mSortIndex or mCategoryIndex and reload from page 0, and the filter buttons are
 * disabled while a request is in flight. Broadcasts either reload the list or bump counters on the
 * matching question.
 */
package com.welnoto.ischool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.QuestionRecyclerAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.CircularAnimUtil;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.ListPopWindow;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.SpinnerButton;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：问答社区
 */
public class QACommunityActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener {

    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.btn_sipnner_hot)
    SpinnerButton btnSipnnerHot;
    @BindView(R.id.btn_sipnner_time)
    SpinnerButton btnSipnnerTime;
    @BindView(R.id.btn_sipnner_type)
    SpinnerButton btnSipnnerType;
    @BindView(R.id.layout_btn)
    LinearLayout layoutBtn;
    @BindView(R.id.qa_recycler)
    IRecyclerView recycler;
    @BindView(R.id.circle_score_emptyView)
    ListEmptyView emptyView;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.btn_ask)
    Button mBtnAsk;


    /**
     * Holds a category id, not a list position: it is compared with AskCategory.id and set from
     * the chosen category's id, and -1 matches the locally built "all" entry.
     */
    private int mCategoryIndex = -1; // 选择的类型  默认全部
    /**
     * Sent to the server as the 1-based position of the chosen hot option; picking the last
     * option, or no choice at all, leaves -1.
     */
    private int mHotIndex = -1;//热度 默认全部
    /**
     * Same encoding as mHotIndex, over mSortList; picking a hot option resets this to -1 and the
     * reverse also holds, so at most one of the two is set.
     */
    private int mSortIndex = -1;//时间排序 默认全部
    private long mUID = -1;
    /**
     * Empty until getQuestionCategoryList answers. After that its first entry is the local "all"
     * category with id -1, followed by the server's categories on success.
     */
    private List<AskCategory> mCategoryList = new ArrayList<>();  //类型列表
    private List<String> mHotList = new ArrayList<>();//热度列表
    private List<String> mSortList = new ArrayList<>();//时间排序列表
    /**
     * Backs mAdapter directly, so every change here is followed by notifyDataSetChanged.
     */
    private List<Question> qaList = new ArrayList<>();
    private QuestionRecyclerAdapter mAdapter;
    private LoadMoreFooterView loadMoreFooterView;

    /**
     * Zero-based page of the last request. Refresh resets it to 0, and load-more raises it before
     * the request.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * -1 until a successful response supplies the page count. With a count of 3, the footer shows
     * THE_END once a response arrives for pageIndex 3; before that it stays GONE.
     */
    private long totalPageCount = -1;
    private LinearLayoutManager mLinearLayoutManager;//线性布局
    private boolean move = false;
    /**
     * Registered in init through registerReceiver and unregistered in onDestroy.
     */
    private SendReceiver sendReceiver;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_community;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // An optional "categoryId" argument preselects a category. It is used for the first
        // request and, once categories arrive, to set the type button's title.
        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (commandArgument != null) {
            mCategoryIndex = commandArgument.getArg("categoryId", -1);
        }

        titleBar.setTitle(R.string.school_QA_Community);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.school_qa_my));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.newIntent(QACommunityActivity.this, MyQAActivity.class);
            }
        });


        btnSipnnerType.setTitleText("全部");
        btnSipnnerHot.setTitleText("热度");
        btnSipnnerTime.setTitleText("时间");
        mLinearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        // The receiver can call getQAList and onRefresh, which rely on fields assigned later in
        // this method.
        registerReceiver();
        // Assumes a logged-in user.
        mUID = AppService.getInstance().getCurrentUser().uid;
        // The adapter gets the same qaList instance, so later edits to qaList are what it
        // displays.
        mAdapter = new QuestionRecyclerAdapter(R.layout.layout_item_qa,qaList, QACommunityActivity.this, mUID);

        ClassicRefreshHeaderView headerView = new ClassicRefreshHeaderView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dip2px(this, 80));
        headerView.setLayoutParams(params);

        // The footer comes from the recycler itself; onLoadMore reads its state and getQAList and
        // setEmptyView set it.
        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();



        // 设置控件
        recycler.setRefreshHeaderView(headerView);
        recycler.setLayoutManager(mLinearLayoutManager);
        recycler.setOnRefreshListener(this);
        recycler.setOnLoadMoreListener(this);

        recycler.setIAdapter( mAdapter);
        // The category request and the first page request run side by side; the empty view shows
        // loading until the page callback replaces it.
        getQuestionCategoryList();
       setEmptyView(ListEmptyView.Status.LOADING);
        getQAList(true);

        // The option lists are filled here and only read when a filter pop-up opens.
        initFilterData();
    }

    @OnClick(R.id.button)
    public void onClick() {
        // Passes the category list as it stands, which is still empty if the category request has
        // not answered yet.
        HashMap<String, Object> values = new HashMap<>();
        values.put("question_category", mCategoryList);//类别
        IntentUtil.newIntent(this, QAQuestionActivity.class, values);
    }

    @OnClick(R.id.btn_ask)
    public void onViewClicked() {
        Intent intent = new Intent(this, QAQuestionActivity.class);
        intent.putExtra("question_category", (Serializable) mCategoryList);
        // Starts the same screen as onClick(), but with a circular reveal from the ask button.
        CircularAnimUtil.startActivity(QACommunityActivity.this, intent, mBtnAsk, R.color.blue);
    }

    @Override
    public void onRefresh() {
        // Reached by pull-to-refresh and by the detail-closed broadcast when a question was
        // deleted; it always reloads from page 0.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        setEmptyView(ListEmptyView.Status.LOADING);
        getQAList(true);
    }

    @Override
    public void onLoadMore() {
        // Ignores load-more when the footer refuses it or the list is empty, so an empty list
        // never asks for page 1 before page 0 has data.
        if (!loadMoreFooterView.canLoadMore() || mAdapter.getItemCount() <= 0) {
            return;
        }
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        getQAList(false);
    }


    /**
     * 获取问答列表
     *
     * @param is_refresh
     */
    private void getQAList(final boolean is_refresh) {
        // Filters cannot change while this request runs; both callbacks turn the buttons back on.
        setClickAble(false);

        // qaList is not cleared here but only after a successful response, so on failure the old
        // items stay visible and setEmptyView keeps the empty view hidden.
        if (is_refresh) {
            pageIndex = 0;
            pageSize = 10;
            totalPageCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            // Advanced before the request and rolled back on failure, so a retried load-more
            // requests the same page again.
            pageIndex++;
        }

        // Unselected filters are sent as -1 unchanged, and the category value is an id.
        AppService.getInstance().getQuestionListAsync(pageIndex, pageSize, mCategoryIndex, mHotIndex, mSortIndex, new IAsyncCallback<ApiDataResult<QuestionList>>() {
            @Override
            public void onComplete(ApiDataResult<QuestionList> result) {
                // Ends the pull-to-refresh spinner after a 500 ms delay, whatever the result.
                refreshComplete();
                setClickAble(true);
                if (result != null && result.data != null) {
                    //成功
                    if (result.resultCode == 0) {

                        if (is_refresh) {
                            // Only a refresh replaces the list; load-more appends the new page.
                            qaList.clear();
                        }

                        qaList.addAll(result.data.questions);
                        mAdapter.notifyDataSetChanged();

                        totalPageCount = result.data.totalPageCount;
                        if (is_refresh && qaList.size() > 0) {
                            // After a refresh the list returns to the top, so the first new
                            // question is shown.
                            moveToPosition(0);
                        }

                        if (pageIndex >= totalPageCount) {
                            // With a count of 0 the footer is left as it was, which after a
                            // refresh is GONE.
                            if (totalPageCount > 0) {
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                        }
                        // EMPTY is always passed here; setEmptyView turns it into GONE when qaList
                        // has items, so the empty view appears only when there are no questions.
                        setEmptyView(ListEmptyView.Status.EMPTY);
                        return;
                    } else {
                        ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                    }
                } else {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                }

                if (!is_refresh) {
                    pageIndex--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                // On failure with items already shown, setEmptyView hides the empty view and marks
                // the footer ERROR.
                setEmptyView(ListEmptyView.Status.ERROR);
            }

            @Override
            public void onError(ErrorInfo error) {
                // Same recovery as a non-zero result code, except the buttons are re-enabled last.
                refreshComplete();
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                if (!is_refresh) {
                    pageIndex--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                setEmptyView(ListEmptyView.Status.ERROR);
                setClickAble(true);
            }
        });
    }

    // 过滤操作 选择排列方式
    @OnClick({R.id.btn_sipnner_hot, R.id.btn_sipnner_time, R.id.btn_sipnner_type})
    public void onClick(View view) {
        switch (view.getId()) {
            //热度
            case R.id.btn_sipnner_hot:
                // Stops a fling before the pop-up covers the list.
                recycler.stopScroll();
                final ListPopWindow hotPopWindow = new ListPopWindow(this);
                hotPopWindow.setTitle("全部热度");
                hotPopWindow.setContentList(mHotList);

                //热度列表项监听
                hotPopWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Example: the first option, position 0, sends 1. mHotList has four
                        // entries, so position 3 is the last and maps to -1 below.
                        mHotIndex = position + 1;

                        if (position == parent.getAdapter().getCount() - 1) {
                            mHotIndex = -1;
                            btnSipnnerHot.setTitleText("热度");
                        }
                        if (mSortList.get(position).equals("不选")) {
                            btnSipnnerHot.setTitleText("热度");
                        } else {
                            btnSipnnerHot.setTitleText(mHotList.get(position));
                        }
                        // 重置排序
                        mSortIndex = -1;
                        // Reloads from page 0 with the new hot value and the cleared sort value.
                        getQAList(true);
                        btnSipnnerTime.setTitleText("时间");
                        hotPopWindow.dismiss();
                    }
                });
                hotPopWindow.showAsDropDown(layoutBtn);
                break;

            //全部时间
            case R.id.btn_sipnner_time:
                recycler.stopScroll();
                final ListPopWindow timePopWindow = new ListPopWindow(this);
                timePopWindow.setTitle("全部时间");
                timePopWindow.setContentList(mSortList);

                //排序链表监听
                timePopWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Example: position 2 in mSortList sends 3, and position 3, the last
                        // option, resets to -1.
                        mSortIndex = position + 1;
                        if (position == parent.getAdapter().getCount() - 1) {
                            mSortIndex = -1;
                            btnSipnnerTime.setTitleText("时间");
                        }
                        if (mSortList.get(position).equals("不选")) {
                            btnSipnnerTime.setTitleText("时间");
                        } else {
                            btnSipnnerTime.setTitleText(mSortList.get(position));
                        }
                        //重置热度
                        mHotIndex = -1;
                        getQAList(true);
                        btnSipnnerHot.setTitleText("热度");
                        timePopWindow.dismiss();
                    }
                });
                timePopWindow.showAsDropDown(layoutBtn);

                break;

            //全部分类
            case R.id.btn_sipnner_type:
                recycler.stopScroll();
                final ListPopWindow typePopWindow = new ListPopWindow(this);
                typePopWindow.setTitle("全部分类");
                // The adapter is built from mCategoryList each time the pop-up opens, so
                // categories that arrived after init are listed.
                typePopWindow.setContentListAdapter(new BaseListAdapter<AskCategory>(this, mCategoryList, R.layout.layout_item_list) {
                    @Override
                    public void convert(BaseListViewHolder holder, AskCategory item, int position) {
                        holder.setText(R.id.textView, item.name);
                    }
                });
                //类型链表监听
                typePopWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //选择列表的id
                        mCategoryIndex = mCategoryList.get(position).id;
                        btnSipnnerType.setTitleText(mCategoryList.get(position).name);
                        if (mCategoryIndex == -1) {
                            btnSipnnerType.setTitleText("全部");
                        }
                        btnSipnnerType.setTitleText(mCategoryList.get(position).name);
                        typePopWindow.dismiss();
                        // Unlike the hot and time filters, this keeps the current hot and sort
                        // values.
                        getQAList(true);
                    }
                });
                typePopWindow.showAsDropDown(layoutBtn);
                break;
        }
    }


    /**
     * 获取问答分类列表
     */
    private void getQuestionCategoryList() {
        // The argument 1 is passed through to the service unchanged.
        AppService.getInstance().getAsksCategoryListAsync(1, new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
            @Override
            public void onComplete(ApiDataResult<List<AskCategory>> result) {
                if (result.resultCode == 0) {
                    //创建“全部”分类
                    AskCategory allCategory = new AskCategory();
                    allCategory.id = -1;
                    allCategory.name = ResourceHelper.getString(R.string.activity_ask_catetory_all);
                    mCategoryList.add(allCategory);
                    if (result != null && result.data != null) {
                        //将服务器返回的ask_category添加进去
                        mCategoryList.addAll(result.data);
                    }

                    // Finds the preselected id from init to label the type button. With the
                    // default -1 this matches the "all" entry.
                    for (int i = 0; i < mCategoryList.size(); i++) {
                        if (mCategoryList.get(i).id == mCategoryIndex) {
                            btnSipnnerType.setTitleText(mCategoryList.get(i).name);
                        }
                    }
                } else {
                    //失败提示
                    ToastyUtil.showError(result.resultMsg);
                }
                // The wrapper's own completion handling runs after the list is built.
                super.onComplete(result);
            }

            @Override
            public void onError(ErrorInfo error) {
                // Even on a network error the pop-up gets the "all" entry, so it is never empty
                // after a failure.
                AskCategory allCategory = new AskCategory();
                allCategory.id = -1;
                allCategory.name = getResources().getString(R.string.activity_ask_catetory_all);
                mCategoryList.add(allCategory);
                super.onError(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendReceiver != null) {
            // One unregister call removes the receiver from all four action filters.
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendReceiver);
        }
    }

    /**
     * 填充排序选项列表
     */
    private void initFilterData() {
        mHotList.add(getResources().getString(R.string.activity_ask_hot_answer));
        mHotList.add(getResources().getString(R.string.activity_ask_hot_follow));
        mHotList.add(getResources().getString(R.string.activity_ask_hot_watch));
        mHotList.add(getResources().getString(R.string.activity_ask_hot_no));
        mSortList.add(getResources().getString(R.string.activity_ask_sort_newest));
        mSortList.add(getResources().getString(R.string.activity_ask_sort_oldest));
        mSortList.add(getResources().getString(R.string.activity_ask_sort_random));
        mSortList.add(getResources().getString(R.string.activity_ask_sort_no));
    }

    /**
     * Only the three filter buttons are toggled; the ask buttons and the list stay active during a
     * request.
     */
    private void setClickAble(boolean isClickAble) {
        btnSipnnerTime.setClickable(isClickAble);
        btnSipnnerHot.setClickable(isClickAble);
        btnSipnnerType.setClickable(isClickAble);
    }

    /**
     * Handles the four actions registered in registerReceiver. A new question reloads the list. An
     * answer or forward updates the counters of the question with the same id in place. A closed
     * detail screen triggers a refresh only when it reports a deletion.
     */
    class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.welnoto.ischool.action.qusetion_send_succeed".equals(action)) {
                getQAList(true);
            } else if ("com.welnoto.ischool.action.answer_send_succeed".equals(action)) {
                Question back_data = (Question) intent.getSerializableExtra("answer_back_data");
                if (back_data != null) {
                    // Matched by id, because the extra is looked up against qaList rather than
                    // used as a list element.
                    int position = getListPosition(back_data);
                    if (position >= 0) {
                        qaList.get(position).answerCount++;
                    }
                    // The adapter is notified even when the question is no longer in qaList.
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.forward_send_succeed".equals(action)) {
                Question back_data = (Question) intent.getSerializableExtra("forward_back_data");
                if (back_data != null) {
                    int position = getListPosition(back_data);
                    if (position >= 0) {
                        qaList.get(position).forwardCount++;
                        // A forward also marks the question as followed in the local copy; the
                        // list is not reloaded.
                        qaList.get(position).isFollowed = true;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.detail_closd".equals(action)) {
                Question back_data = (Question) intent.getSerializableExtra("detail_back_data");
                if (back_data != null) {
                    boolean isDelete = intent.getBooleanExtra("detail_back_is_delete", false);
                    if (isDelete) {
                        onRefresh();
                    }
                }
            }
        }
    }

    /**
     * One receiver instance is registered under four separate filters, one action each.
     */
    private void registerReceiver() {
        sendReceiver = new SendReceiver();
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.qusetion_send_succeed"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.answer_send_succeed"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.forward_send_succeed"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.detail_closd"));
    }


    /**
     * Linear search that returns the first index with the same id, or -1 when none matches.
     */
    private int getListPosition(Question item) {
        int position = -1;
        for (int i = 0; i < qaList.size(); i++) {
            if (qaList.get(i).id == item.id) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * 移动到指定位置
     **/
    private void moveToPosition(int n) {
        // Picks a scroll method from where n lies. At or above the first visible item it jumps;
        // inside the visible range it scrolls by the child's top offset so the item lands at the
        // top; below the last visible item it jumps and sets move. Example: first visible 3, n 0,
        // so scrollToPosition(0).
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            recycler.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = recycler.getChildAt(n - firstItem).getTop();
            recycler.scrollBy(0, top);
        } else {
            recycler.scrollToPosition(n);
            move = true;
        }
    }


    /**
     *  设置默认情况展示内容
     *   有数据展示adapter,展示正在加载，加载出错，空白页，为结束
     */
    public void setEmptyView(ListEmptyView.Status status) {
        // When items are shown the empty view is always hidden, and an ERROR is redirected to the
        // footer instead. Example: a failed load-more with 10 items gives a hidden empty view and
        // footer ERROR.
        if (qaList.size() > 0) {
            if (status == ListEmptyView.Status.ERROR) {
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


    /**
     * The Handler posts to the thread that calls this method, so the spinner is cleared 500 ms
     * later. The null check guards a view that may be gone by then.
     */
    private void refreshComplete() {
        // 延迟结束下拉刷新状态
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
