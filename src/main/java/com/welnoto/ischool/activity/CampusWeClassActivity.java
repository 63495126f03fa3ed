/*
 * Lists a school's micro courses in a pull-to-refresh, load-more recycler view, fetching them a
 * page at a time from AppService. init resolves the school ID from the intent, sets up the title,
 * adapter and listeners, and then starts the first load. loadData serves both refresh and paging:
 * it sets mPageIndex, requests PAGE_SIZE items, and on success replaces or extends mMicroCourses,
 * the list the adapter renders. Footer and empty-view states are kept in step through
 * setEmptyView, which hides the empty view whenever the list already holds items. Tapping a row
 * opens that course's detail screen.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.MicroCourse;
import com.welnoto.ischool.model.MicroCourseList;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ConvertUtils;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description: 全校微课
 */
public class CampusWeClassActivity extends ActivityBase {
    /**
     * Intent extra key shared by start, which writes the school ID, and getIntentInfo, which reads
     * it back.
     */
    private static final String EXTRA_ID = "extra_id";

    private static final int PAGE_SIZE = 10;
    /**
     * Titles longer than this are cut to one character less, with mPoint appended.
     */
    private static final int ITEM_TITLE_MAX_LEN = 20;

    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView mTitleBar;
    @BindView(R.id.course_recycler)
    IRecyclerView mRecyclerView;
    @BindView(R.id.course_emptyView)
    ListEmptyView mEmptyView;

    private LoadMoreFooterView mLoadMoreFooterView;
    private BaseRecyclerAdapter<MicroCourse> mAdapter;
    private List<MicroCourse> mMicroCourses = new ArrayList<>();
    /**
     * Zero-based page of the latest request; it is raised before a page request and lowered again
     * on failure, so it falls back to the last page that loaded.
     */
    private int mPageIndex = 0;
    private boolean mHasMore = true;
    /**
     * Page count from the last successful response; -1 until one arrives and again after a refresh
     * resets it.
     */
    private long mTotalPageCount = -1;
    private long mSchoolId;
    /**
     * Suffix appended to shortened titles; filled from resources in init.
     */
    private String mPoint = "";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_campus_class;
    }

    public static void start(Context context, long id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(EXTRA_ID, id);
        IntentUtil.newIntent(context, CampusWeClassActivity.class, params);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // mPoint must be loaded before the adapter binds any row, since convert appends it to long
        // titles.
        mPoint = ResourceHelper.getString(R.string.point);
        // getIntentInfo runs first so the first request carries mSchoolId, and initView must come
        // before initData because loadData uses the footer view that initView fetches.
        getIntentInfo();
        initTitle();
        initView();
        initData();
    }

    private void getIntentInfo() {
        // A command_argument extra wins: its id argument, defaulting to 0, is used instead of
        // EXTRA_ID; with neither extra present, the school ID is 0.
        CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (argument != null) {
            mSchoolId = argument.getArg("id", 0);
        } else {
            mSchoolId = getIntent().getLongExtra(EXTRA_ID, 0);
        }
    }

    private void initTitle() {
        mTitleBar.setTitle(ResourceHelper.getString(R.string.wc_list_title));
        mTitleBar.setLeftButtonAsFinish(this);
    }

    private void initView() {
        mAdapter = new BaseRecyclerAdapter<MicroCourse>(this, mMicroCourses, R.layout.activity_campusweclass_list_layout) {
            @Override
            public void convert(BaseRecyclerHolder holder, final MicroCourse item, int position, boolean isScrolling) {
                holder.setViewOnClickListener(R.id.item_body, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeiKeDetialActivity.start(CampusWeClassActivity.this, item.id);
                    }
                });
                String itemTitle = item.title;
                // For example, a 25-character title shows its first 19 characters followed by
                // mPoint, while a 20-character title is shown whole.
                if (itemTitle.length() > ITEM_TITLE_MAX_LEN) {
                    holder.setText(R.id.wcl_title, itemTitle.substring(0, ITEM_TITLE_MAX_LEN - 1) + mPoint);
                } else {
                    holder.setText(R.id.wcl_title, itemTitle);
                }

                holder.setText(R.id.wcl_context1, item.categoryName);
                holder.setText(R.id.wcl_context2, item.lecturerName);
                holder.setImageByUrl(R.id.wcl_img, AttachHelper.getMiddleUrl(item.poster));
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setIAdapter(mAdapter);


        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh hides the footer and reloads page 0; the list is cleared only
                // when a successful response arrives, so the old rows stay visible in the
                // meantime.
                mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                setEmptyView(ListEmptyView.Status.LOADING);
                loadData(true);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging starts only when the footer allows it and at least one row is shown, so
                // scrolling an empty list never requests a next page.
                if (mLoadMoreFooterView.canLoadMore() && mAdapter.getItemCount() > 0) {
                    mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    loadData(false);
                }
            }
        });

        ClassicRefreshHeaderView view = new ClassicRefreshHeaderView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(60));
        view.setLayoutParams(params);
        mRecyclerView.setRefreshHeaderView(view);

        // The footer is read back from the recycler view after the listeners and header are set;
        // the listeners and loadData both use it.
        mLoadMoreFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();
    }

    private void initData() {
        setEmptyView(ListEmptyView.Status.LOADING);
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            // A refresh restarts at page 0 and forgets the old page count.
            mPageIndex = 0;
            mTotalPageCount = -1;
            mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            // Paging asks for the next page; if that request fails, the index is stepped back so
            // the same page is requested again next time.
            mPageIndex++;
        }
        AppService.getInstance().getMicroCourseListAsync(mSchoolId, mPageIndex, PAGE_SIZE,new IAsyncCallback<ApiDataResult<MicroCourseList>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError(getResourceString(R.string.net_error));
                // Only a paging failure undoes the index increment and marks the footer ERROR; a
                // failed refresh stays at index 0.
                if (isRefresh == false) {
                    mPageIndex--;
                    mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                setEmptyView(ListEmptyView.Status.ERROR);
                refreshComplete();
            }

            @Override
            public void onComplete(ApiDataResult<MicroCourseList> result) {
                // A null result, a non-zero resultCode or missing course data all count as
                // failure; only a non-null result has a message to show.
                if (result == null || result.resultCode != 0 || result.data == null || result.data.courses == null) {
                    // With rows already on screen, THE_END is set here, but setEmptyView(ERROR)
                    // below then turns the footer to ERROR because the list is not empty.
                    if (mMicroCourses.size() > 0) {
                        mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                    if (isRefresh == false) {
                        mPageIndex--;
                    }
                    if (result != null) {
                        ToastyUtil.showError(result.resultMsg);
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                } else {
                    if (isRefresh) {
                        // Clearing only now, after a successful refresh, keeps the previous list
                        // on screen if the refresh fails.
                        mMicroCourses.clear();
                    }
                    mMicroCourses.addAll(result.data.courses);
                    mAdapter.notifyDataSetChanged();
                    mTotalPageCount = result.data.totalPageCount;

                    // totalPageCount counts pages: page index 1 is the second page, and a count of
                    // 2 stops paging. A count of 0 or less hides the end marker.
                    if (mPageIndex + 1 >= mTotalPageCount) {
                        // With 3 pages, for example, loading index 2 gives 3 >= 3 and the footer
                        // shows THE_END, while index 0 gives 1 < 3 and the footer goes GONE so
                        // paging can continue.
                        if (mTotalPageCount > 0) {
                            mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    } else {
                        mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    }
                    // EMPTY is shown only when the response held no courses at all; otherwise
                    // setEmptyView turns it into GONE.
                    setEmptyView(ListEmptyView.Status.EMPTY);
                }
                refreshComplete();
            }
        });
    }

    private void refreshComplete() {
        // The refresh spinner stops 500 ms after the response, through a new Handler on the
        // callback's thread; the null check covers the view being unbound during that delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.setRefreshing(false);
                }
            }
        }, 500);
    }

    private void setEmptyView(ListEmptyView.Status status) {
        // Once any course is listed the empty view is hidden, and an ERROR status moves to the
        // footer instead, so failures while paging show below the list.
        if (mMicroCourses.size() > 0) {
            if (status == ListEmptyView.Status.ERROR) {
                mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
            }
            status = ListEmptyView.Status.GONE;
        }
        mEmptyView.setEmptyView(status);
        // The offline message replaces the generic error text only when the device reports no
        // network connection.
        if (status == ListEmptyView.Status.ERROR && !DeviceHelper.networkConnected()) {
            mEmptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
        }
    }
}
