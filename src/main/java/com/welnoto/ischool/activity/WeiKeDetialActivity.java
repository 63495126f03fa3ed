/*
 * Shows the detail page for one micro-course, identified by the id passed to start. The page has a
 * header with the thumbnail, title, lecturer, category, introduction and play button, then a
 * praise strip and a paged comment list below it, with a comment box and a heart at the bottom.
 * init runs getIntentInfo, initTitle, initView, setListener and initData in that order, because
 * the listeners and async callbacks write into views that initView and addTopView create. initData
 * starts the course-info, praise-list and first comment-page requests together, and nothing orders
 * their callbacks. Comment paging state lives in mCommentIndex and mCommentTotalRecordCount. The
 * last praise list is cached in mPraiseList so the praise strip can switch between its collapsed
 * and expanded layouts without fetching again.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.MyDetaiMoreImageGridAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.MicroCourse;
import com.welnoto.ischool.model.PraiseList;
import com.welnoto.ischool.model.VoteComment;
import com.welnoto.ischool.model.VoteCommentList;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ConvertUtils;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.NoScrollingGridView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener in several roles: click handler for the header views, key
 * handler for the comment box, and refresh and load-more handler for the comment list.
 */
public class WeiKeDetialActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, View.OnKeyListener {

    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView mTitleBar;

    /**
     * 点赞的部分
     */
    @BindView(R.id.praised)
    LinearLayout mBottomLayout;
    /**
     * 评论
     */
    @BindView(R.id.commentText)
    EditText mEtComment;
    /**
     * 红色的爱心
     */
    @BindView(R.id.redHeart)
    ImageView mIvRedHeart;
    @BindView(R.id.course_detail_recycler)
    IRecyclerView mRecyclerView;
    /**
     * Page size for comment requests. loadComments multiplies the zero-based page index by this to
     * decide whether the last page has been reached.
     */
    private static final int COMMENT_SIZE = 10;
    /**
     * Number of praisers requested in one call. The more-avatars button hides itself when the grid
     * adapter's count equals this value.
     */
    private static final int PRAISE_SIZE = 500;
    /**
     * Intent extra key that start writes and getIntentInfo reads. Both sides must use this same
     * constant.
     */
    private static final String EXTRA_WKID = "extra_wkdi";
    private long mCourseId;
    private ImageView mWkd_image;
    private TextView mWkd_title, mWkd_lecturer, mWkd_classify, mWkd_intro;
    private LoadMoreFooterView mLoadMoreFooterView;
    private BaseRecyclerAdapter<VoteComment> mCommentAdapter;
    /**
     * Backing list shared with mCommentAdapter. loadComments changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<VoteComment> mComments = new ArrayList<>();
    private MicroCourse mCourse;
    /**
     * Zero-based index of the comment page most recently requested. It is advanced before a
     * load-more request and moved back when that request fails or returns nothing.
     */
    private int mCommentIndex = 0;
    /**
     * -1 means no total is known yet. It is reset on every refresh and replaced by the server's
     * totalCount after each non-empty page.
     */
    private long mCommentTotalRecordCount = -1;
    // 中间部分
    private RelativeLayout mMiddleAreaClose;
    private LinearLayout mUpdown_close, mUpdown_open, mMiddleAreaOpen;
    private LinearLayout mMoreShow;// 更多
    private TextView mMoreClick;// 加载更多
    private NoScrollingGridView mMoreHeadView;// 隐藏显示布局
    private TextView mHeadViewIsMore;// 隐藏显示布局
    private CircleImageView mHeadViewOne, mHeadViewTwo, mHeadViewThree, mHeadViewFour, mHeadViewFive, mHeadViewSix;// 六个头像
    private TextView mNum_paraise_close, mNum_paraise_open;
    private MyDetaiMoreImageGridAdapter mMoreImageGridAdapter;
    /**
     * Last praise list received, which can be null. onClick passes it back to setPraise when the
     * strip is expanded or collapsed.
     */
    private PraiseList mPraiseList;
    private TextView mWkd_play_btn;


    /**
     * Puts the course id into a map under EXTRA_WKID and lets IntentUtil.newIntent build and
     * launch the intent for this activity.
     */
    public static void start(Context context, long id) {
        Map<String, Object> data = new HashMap<>();
        data.put(EXTRA_WKID, id);
        IntentUtil.newIntent(context, WeiKeDetialActivity.class, data);
    }

    /**
     * The call order matters. setListener needs the header views that initView inflates, and
     * initData's callbacks fill those same views.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        getIntentInfo();
        initTitle();
        initView();
        setListener();
        initData();
    }

    private void getIntentInfo() {
        // If the extra is missing, the course id falls back to 0.
        mCourseId = getIntent().getLongExtra(EXTRA_WKID, 0);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_weike_detail;
    }


    private void initTitle() {
        mTitleBar.setTitle(ResourceHelper.getString(R.string.wc_detail_title));
        mTitleBar.setLeftButtonAsFinish(this);
    }

    private void initView() {
        // Binds each VoteComment to one comment row: the sender avatar URL through AttachHelper,
        // the user name, and content converted from UBB markup with Ubb.fromUbb.
        mCommentAdapter = new BaseRecyclerAdapter<VoteComment>(
                this,
                mComments,
                R.layout.activity_my_details_comments_item) {
            @Override
            public void convert(
                    BaseRecyclerHolder holder,
                    final VoteComment item,
                    int position,
                    boolean isScrolling) {
                // The sender avatar opens that user's home page.
                holder.setImageByUrl(R.id.HeadView, AttachHelper.getMmlogoUrl(item.sender.icon));
                holder.setText(R.id.name, item.sender.userName);
                holder.setText(R.id.content, Ubb.fromUbb(item.content));
                holder.setTextMovementMethod(R.id.content);
                holder.setViewOnClickListener(R.id.HeadView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(WeiKeDetialActivity.this, MyHomePageActivity.class);
                        // Passes the sender uid under the same "EXTRA_DATA_UID" key that onClick
                        // uses for the praise avatars.
                        intent.putExtra("EXTRA_DATA_UID", item.sender.uid);
                        startActivity(intent);
                    }
                });
            }
        };
        // Adds a vertical divider 3 units thick in the dark gray color between comment rows.
        mRecyclerView.addItemDecoration(
                new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 3, getResourceColor(R.color.gray_dark)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setIAdapter(mCommentAdapter);
        // Adds the course header as a header view of the list, so it scrolls together with the
        // comments.
        addTopView();
        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setOnRefreshListener(this);
        ClassicRefreshHeaderView refreshHeaderView = new ClassicRefreshHeaderView(this);
        refreshHeaderView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(80)));
        mRecyclerView.setRefreshHeaderView(refreshHeaderView);
        // Keeps the list's footer so onLoadMore, onRefresh and loadComments can switch its status
        // between LOADING, ERROR, THE_END and GONE.
        mLoadMoreFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();

    }

    private void addTopView() {
        // Inflates the course header without a parent. It is attached to the list through
        // addHeaderView further down.
        View view = getLayoutInflater().inflate(R.layout.view_wk_top, null);
        mWkd_image = (ImageView) view.findViewById(R.id.wkd_image);
        mWkd_play_btn = (TextView) view.findViewById(R.id.wkd_play_btn);
        mWkd_title = (TextView) view.findViewById(R.id.title);
        mWkd_lecturer = (TextView) view.findViewById(R.id.wkd_lecturer);
        mWkd_classify = (TextView) view.findViewById(R.id.wkd_classify);
        mWkd_intro = (TextView) view.findViewById(R.id.wkd_intro);

        mMiddleAreaClose = (RelativeLayout) view.findViewById(R.id.middleAreaClose);
        mHeadViewOne = (CircleImageView) view.findViewById(R.id.HeadViewOne);
        mHeadViewTwo = (CircleImageView) view.findViewById(R.id.HeadViewTwo);
        mHeadViewThree = (CircleImageView) view.findViewById(R.id.HeadViewThree);
        mHeadViewFour = (CircleImageView) view.findViewById(R.id.HeadViewFour);
        mHeadViewFive = (CircleImageView) view.findViewById(R.id.HeadViewFive);
        mHeadViewSix = (CircleImageView) view.findViewById(R.id.HeadViewSix);
        mHeadViewIsMore = (TextView) view.findViewById(R.id.HeadViewIsMore);
        mNum_paraise_close = (TextView) view.findViewById(R.id.num_paraise_close);
        mUpdown_close = (LinearLayout) view.findViewById(R.id.updown_close);

        mMiddleAreaOpen = (LinearLayout) view.findViewById(R.id.middleAreaOpen);
        mNum_paraise_open = (TextView) view.findViewById(R.id.num_paraise_open);
        mUpdown_open = (LinearLayout) view.findViewById(R.id.updown_open);


        mMoreHeadView = (NoScrollingGridView) view.findViewById(R.id.MoreHeadView);
        mMoreShow = (LinearLayout) view.findViewById(R.id.moreShow);
        mMoreClick = (TextView) view.findViewById(R.id.moreClick);

        // Every header field must be looked up before this point, because setListener and the
        // async callbacks use them right after.
        mRecyclerView.addHeaderView(view);

        // 加载更多关闭
        mUpdown_close.setVisibility(View.GONE);
    }

    private void setListener() {
        // Every click is sent to onClick, which tells the views apart by id. The comment box
        // reports key events to onKey.
        mUpdown_close.setOnClickListener(this);
        mUpdown_open.setOnClickListener(this);
        mEtComment.setOnKeyListener(this);
        mIvRedHeart.setOnClickListener(this);
        mMoreShow.setOnClickListener(this);

        mHeadViewOne.setOnClickListener(this);
        mHeadViewTwo.setOnClickListener(this);
        mHeadViewThree.setOnClickListener(this);
        mHeadViewFour.setOnClickListener(this);
        mHeadViewFive.setOnClickListener(this);
        mHeadViewSix.setOnClickListener(this);
        mWkd_play_btn.setOnClickListener(this);
    }

    private void initData() {
        // The three requests run independently. The course info, praise strip and comment list can
        // each fill in whenever their own response arrives.
        getMicroCoutseInfo();
        getPraiseList();
        loadComments(true);
    }


    @Override
    public void onLoadMore() {
        // Loads another page only when the footer says more can be loaded and at least one comment
        // is already shown. Without the second check, a load-more could fire before the first page
        // has arrived.
        if (mLoadMoreFooterView.canLoadMore() && mCommentAdapter.getItemCount() > 0) {
            mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadComments(false);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the footer before reloading page 0, so an old THE_END or ERROR status does not
        // stay visible during the refresh.
        mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        loadComments(true);
    }

    /**
     * The six fields hold the uids of the praisers in the six avatar slots, in order. setPraise
     * fills them and onClick reads them. Slots that were never filled keep 0.
     */
    private long TagUidOne = 0;
    private long TagUidTwo = 0;
    private long TagUidThree = 0;
    private long TagUidFour = 0;
    private long TagUidFive = 0;
    private long TagUidSix = 0;

    @Override
    public void onClick(View v) {
        // One intent is built up front and reused by every avatar case. Only the uid extra changes
        // from case to case.
        Intent intent = new Intent(this, MyHomePageActivity.class);
        switch (v.getId()) {
            case R.id.moreShow:
                // Expands the praiser grid. Once the adapter's count equals PRAISE_SIZE, the more
                // button is hidden. addSize then grows the number of avatars shown, and when that
                // reaches the result size, the label switches to the no-more text.
                if (mMoreImageGridAdapter.getCount() == PRAISE_SIZE) {
                    mMoreShow.setVisibility(View.GONE);
                }
                mMoreImageGridAdapter.addSize();
                if (mMoreImageGridAdapter.getAddSize() >= mMoreImageGridAdapter.getResultSize()) {
                    mMoreClick.setText(R.string.activity_my_details_is_more);
                }
                mMoreImageGridAdapter.notifyDataSetChanged();
                break;
            case R.id.updown_close:
                // Switches from the collapsed strip to the expanded area. setPraise then sees the
                // expanded area as visible and rebuilds the grid adapter from the cached list.
                mMiddleAreaClose.setVisibility(View.GONE);
                mMiddleAreaOpen.setVisibility(View.VISIBLE);
                setPraise(mPraiseList);
                break;
            case R.id.updown_open:
                // Switches back to the collapsed strip. setPraise then takes its collapsed branch
                // and redraws the six avatar slots from the cached list.
                mMiddleAreaClose.setVisibility(View.VISIBLE);
                mMiddleAreaOpen.setVisibility(View.GONE);
                setPraise(mPraiseList);
                break;
            case R.id.redHeart:
                praiseMicroCourseAsync();
                break;
            case R.id.HeadViewOne:
                intent.putExtra("EXTRA_DATA_UID", TagUidOne);
                startActivity(intent);
                break;
            case R.id.HeadViewTwo:
                intent.putExtra("EXTRA_DATA_UID", TagUidTwo);
                startActivity(intent);
                break;
            case R.id.HeadViewThree:
                intent.putExtra("EXTRA_DATA_UID", TagUidThree);
                startActivity(intent);
                break;
            case R.id.HeadViewFour:
                intent.putExtra("EXTRA_DATA_UID", TagUidFour);
                startActivity(intent);
                break;
            case R.id.HeadViewFive:
                intent.putExtra("EXTRA_DATA_UID", TagUidFive);
                startActivity(intent);
                break;
            case R.id.HeadViewSix:
                intent.putExtra("EXTRA_DATA_UID", TagUidSix);
                startActivity(intent);
                break;
            case R.id.wkd_play_btn:
                // The play tap is ignored until the course info and its media info have loaded.
                // The MP4 URL is built from the media url with AttachHelper.
                if (mCourse != null && mCourse.mediaInfo != null) {
                    IntentUtil.playVideo(this, AttachHelper.getMp4Url(mCourse.mediaInfo.url));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the key-down of Enter, so a single key press sends the comment once and not
        // again on key-up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Hides the soft keyboard, using the window token of the decor view.
            View view = getWindow().peekDecorView();
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            String content = mEtComment.getText().toString();
            // Comments longer than 140 characters are rejected with a toast, and the text stays in
            // the box. For example, 141 characters is rejected and 140 is sent.
            if (content.length() > 140) {
                ToastyUtil.showInfo(getResourceString(R.string.activity_my_details_long));
            } else {
                // The box is cleared before the request is sent, so a failed post does not put the
                // text back.
                mEtComment.setText("");
                commentMicroCourseAsync(content);
            }
        }
        // Returns false in every case, so the key event still reaches the EditText's default
        // handling.
        return false;
    }

    private void getMicroCoutseInfo() {
        AppService.getInstance().getMicroCourseInfoAsync(mCourseId,
                new AsyncCallbackWrapper<ApiDataResult<MicroCourse>>() {
                    @Override
                    public void onComplete(ApiDataResult<MicroCourse> data) {
                        // Fills the header only when isLoadScuess passes, meaning the response is
                        // non-null, resultCode is 0 and data is non-null. Otherwise the header
                        // stays empty.
                        if (isLoadScuess(data)) {
                            mCourse = data.data;
                            // The thumbnail is loaded only when media info exists, and it goes
                            // through the same AttachHelper.getMmlogoUrl conversion used for
                            // avatars.
                            if (mCourse.mediaInfo != null) {
                                Glide.with(WeiKeDetialActivity.this).
                                        load(AttachHelper.getMmlogoUrl(mCourse.mediaInfo.thumbUrl)).into(mWkd_image);

                            }
                            mWkd_title.setText(mCourse.title);
                            mWkd_lecturer.setText(mCourse.lecturerName);
                            mWkd_classify.setText(mCourse.categoryName);
                            mWkd_intro.setText(mCourse.introduction);
                            // If the user has already praised this course, the heart is shown
                            // filled and made unclickable, so praiseMicroCourseAsync cannot run
                            // from it.
                            if (mCourse.isPraise) {
                                mIvRedHeart.setClickable(false);
                                mIvRedHeart.setImageResource(R.drawable.praised);
                            }
                        }
                    }
                });
    }

    private void getPraiseList() {
        // Asks for praisers with arguments 0 and PRAISE_SIZE. The collapsed strip is hidden on
        // error or on a failed result.
        AppService.getInstance().getMicroCoursePraiseListAsync(mCourseId, 0, PRAISE_SIZE, new IAsyncCallback<ApiDataResult<PraiseList>>() {
            @Override
            public void onError(ErrorInfo error) {
                mMiddleAreaClose.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(ApiDataResult<PraiseList> data) {
                // The result is cached even when it failed, possibly as null, so later expand or
                // collapse taps pass whatever was last received to setPraise.
                mPraiseList = data != null ? data.data : null;
                if (isLoadScuess(data)) {
                    setPraise(mPraiseList);
                } else {
                    mMiddleAreaClose.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A refresh starts again from page 0 with an unknown total. A load-more moves the index
     * forward first, so the request asks for the next page.
     */
    private void loadComments(final boolean isRefresh) {
        if (isRefresh) {
            mCommentIndex = 0;
            mCommentTotalRecordCount = -1;
        } else {
            mCommentIndex++;
        }
        AppService.getInstance().getMicroCourseCommentListAsync(mCourseId, mCommentIndex, COMMENT_SIZE, new IAsyncCallback<ApiDataResult<VoteCommentList>>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError(getResourceString(R.string.net_error));
                if (!isRefresh) {
                    mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    // After a failed load-more, the index goes back and the footer shows ERROR, so
                    // the next attempt asks for the same page again.
                    mCommentIndex--;
                }
            }

            @Override
            public void onComplete(ApiDataResult<VoteCommentList> data) {
                // Counts as success only with a valid result and at least one comment. An empty
                // page falls through to the else branch and is treated as the end of the list.
                if (isLoadScuess(data) && data.data.comments != null && data.data.comments.size() > 0) {
                    if (isRefresh) {
                        // Old comments are cleared only once a non-empty refresh response arrives,
                        // so a failed refresh leaves the current list on screen.
                        mComments.clear();
                    }
                    mComments.addAll(data.data.comments);
                    mCommentAdapter.notifyDataSetChanged();
                    mCommentTotalRecordCount = data.data.totalCount;
                    // Decides whether this was the last page. With index 1 and size 10, a total of
                    // 20 gives 20 >= 20, so THE_END. A total of 25 hides the footer so more can be
                    // loaded.
                    if ((mCommentIndex + 1) * COMMENT_SIZE >= mCommentTotalRecordCount) {
                        mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else {
                        mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    }
                } else {
                    // Nothing new came back, so the footer shows the end and the index that
                    // loadComments advanced is moved back by one.
                    mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    mCommentIndex--;
                }
                // Ends the pull-to-refresh animation 2 seconds after any completed response. The
                // null check guards the case where the list view is no longer bound.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null) {
                            mRecyclerView.setRefreshing(false);
                        }
                    }
                }, 2000);
            }
        });
    }

    private void commentMicroCourseAsync(final String content) {
        AppService.getInstance().commentMicroCourseAsync(mCourseId, content, 0, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("评论失败:" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult data) {
                // On resultCode 0, builds a local comment from the sent text, the current user and
                // the server timestamp. It is inserted at position 0 so it shows at the top
                // without a reload, and mCommentTotalRecordCount is not changed.
                if (data != null && data.resultCode == 0) {
                    VoteComment voteComment = new VoteComment();
                    voteComment.content = content;
                    voteComment.sender = AppService.getInstance().getCurrentUser();
                    voteComment.time = data.timestamp;
                    mCommentAdapter.insert(voteComment, 0);
                } else {
                    // A null result shows an empty message after the prefix. Otherwise the
                    // server's resultMsg is shown.
                    ToastyUtil.showError("失败：" + (data != null ? data.resultMsg : ""));
                }
            }
        });
    }

    private void praiseMicroCourseAsync() {
        // Fills the heart before the request is sent. onError puts back the empty-heart image.
        mIvRedHeart.setImageResource(R.drawable.praised);
        AppService.getInstance().praiseMicroCourseAsync(mCourseId, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                mIvRedHeart.setImageResource(R.drawable.praise);
            }

            @Override
            public void onComplete(ApiResult data) {
                // Runs whenever a result arrives, whatever its resultCode. It keeps the heart
                // filled and fetches the praise list again so the count and avatars include the
                // new praise.
                mIvRedHeart.setImageResource(R.drawable.praised);
                getPraiseList();
            }
        });
    }

    /**
     * 设置点赞列表
     */
    public void setPraise(PraiseList mHead) {
        // Both count labels show the number of users in the list received, not any server total.
        if (mHead != null && mHead.users != null) {
            mNum_paraise_close.setText(mHead.users.size() + getResourceString(R.string.activity_my_details_praised));
            mNum_paraise_open.setText(mHead.users.size() + getResourceString(R.string.activity_my_details_praised));
        }

        // A GONE expanded area means the collapsed strip is active, so the six avatar slots are
        // updated. Otherwise only the grid adapter is rebuilt.
        if (mMiddleAreaOpen.getVisibility() == View.GONE) {
            mMoreClick.setText(R.string.activity_my_details_more);
            if (mHead != null && mHead.users != null) {
                if (mHead.users.size() == 0) {
                    mMiddleAreaClose.setVisibility(View.GONE);
                    mHeadViewOne.setVisibility(View.GONE);
                    mHeadViewTwo.setVisibility(View.GONE);
                    mHeadViewThree.setVisibility(View.GONE);
                    mHeadViewFour.setVisibility(View.GONE);
                    mHeadViewFive.setVisibility(View.GONE);
                    mHeadViewSix.setVisibility(View.GONE);
                }
                if (mHead.users.size() > 0) {
                    mMiddleAreaClose.setVisibility(View.VISIBLE);
                }
                // More than six praisers shows the more indicator and the expand arrow, and
                // creates the grid adapter with the full list. The moreShow click needs this
                // adapter.
                if (mHead.users.size() > 6) {
                    // 超过6个人把加载更多显示
                    mHeadViewIsMore.setVisibility(View.VISIBLE);
                    mUpdown_close.setVisibility(View.VISIBLE);

                    mMoreImageGridAdapter = new MyDetaiMoreImageGridAdapter(this, mHead.users);
                    mMoreHeadView.setAdapter(mMoreImageGridAdapter);
                } else {
                    mHeadViewIsMore.setVisibility(View.GONE);
                    mUpdown_close.setVisibility(View.GONE);
                }

                // Each size from 1 to 6 shows exactly that many slots and loads avatars and uids
                // in list order. Slots above the size are hidden but keep their earlier uid
                // values.
                if (mHead.users.size() == 1) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.GONE);
                    mHeadViewThree.setVisibility(View.GONE);
                    mHeadViewFour.setVisibility(View.GONE);
                    mHeadViewFive.setVisibility(View.GONE);
                    mHeadViewSix.setVisibility(View.GONE);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(0).icon)).into(mHeadViewOne);
                    TagUidOne = mHead.users.get(0).uid;
                }
                if (mHead.users.size() == 2) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.GONE);
                    mHeadViewFour.setVisibility(View.GONE);
                    mHeadViewFive.setVisibility(View.GONE);
                    mHeadViewSix.setVisibility(View.GONE);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(0).icon)).into(mHeadViewOne);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(1).icon)).into(mHeadViewTwo);
                    TagUidOne = mHead.users.get(0).uid;
                    TagUidTwo = mHead.users.get(1).uid;
                }
                if (mHead.users.size() == 3) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.VISIBLE);
                    mHeadViewFour.setVisibility(View.GONE);
                    mHeadViewFive.setVisibility(View.GONE);
                    mHeadViewSix.setVisibility(View.GONE);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(0).icon)).into(mHeadViewOne);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(1).icon)).into(mHeadViewTwo);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(2).icon)).into(mHeadViewThree);
                    TagUidOne = mHead.users.get(0).uid;
                    TagUidTwo = mHead.users.get(1).uid;
                    TagUidThree = mHead.users.get(2).uid;
                }
                if (mHead.users.size() == 4) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.VISIBLE);
                    mHeadViewFour.setVisibility(View.VISIBLE);
                    mHeadViewFive.setVisibility(View.GONE);
                    mHeadViewSix.setVisibility(View.GONE);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(0).icon)).into(mHeadViewOne);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(1).icon)).into(mHeadViewTwo);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(2).icon)).into(mHeadViewThree);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(3).icon)).into(mHeadViewFour);
                    TagUidOne = mHead.users.get(0).uid;
                    TagUidTwo = mHead.users.get(1).uid;
                    TagUidThree = mHead.users.get(2).uid;
                    TagUidFour = mHead.users.get(3).uid;
                }
                if (mHead.users.size() == 5) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.VISIBLE);
                    mHeadViewFour.setVisibility(View.VISIBLE);
                    mHeadViewFive.setVisibility(View.VISIBLE);
                    mHeadViewSix.setVisibility(View.GONE);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(0).icon)).into(mHeadViewOne);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(1).icon)).into(mHeadViewTwo);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(2).icon)).into(mHeadViewThree);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(3).icon)).into(mHeadViewFour);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(4).icon)).into(mHeadViewFive);
                    TagUidOne = mHead.users.get(0).uid;
                    TagUidTwo = mHead.users.get(1).uid;
                    TagUidThree = mHead.users.get(2).uid;
                    TagUidFour = mHead.users.get(3).uid;
                    TagUidFive = mHead.users.get(4).uid;
                }
                if (mHead.users.size() == 6) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.VISIBLE);
                    mHeadViewFour.setVisibility(View.VISIBLE);
                    mHeadViewFive.setVisibility(View.VISIBLE);
                    mHeadViewSix.setVisibility(View.VISIBLE);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(0).icon)).into(mHeadViewOne);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(1).icon)).into(mHeadViewTwo);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(2).icon)).into(mHeadViewThree);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(3).icon)).into(mHeadViewFour);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(4).icon)).into(mHeadViewFive);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(5).icon)).into(mHeadViewSix);
                    TagUidOne = mHead.users.get(0).uid;
                    TagUidTwo = mHead.users.get(1).uid;
                    TagUidThree = mHead.users.get(2).uid;
                    TagUidFour = mHead.users.get(3).uid;
                    TagUidFive = mHead.users.get(4).uid;
                    TagUidSix = mHead.users.get(5).uid;
                }
                // With more than six praisers, only the first six fill the slots, and the rest are
                // reachable through the expanded grid.
                if (mHead.users.size() > 6) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.VISIBLE);
                    mHeadViewFour.setVisibility(View.VISIBLE);
                    mHeadViewFive.setVisibility(View.VISIBLE);
                    mHeadViewSix.setVisibility(View.VISIBLE);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(0).icon)).into(mHeadViewOne);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(1).icon)).into(mHeadViewTwo);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(2).icon)).into(mHeadViewThree);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(3).icon)).into(mHeadViewFour);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(4).icon)).into(mHeadViewFive);
                    Glide.with(this).load(AttachHelper.getMmlogoUrl(mHead.users.get(5).icon)).into(mHeadViewSix);
                    TagUidOne = mHead.users.get(0).uid;
                    TagUidTwo = mHead.users.get(1).uid;
                    TagUidThree = mHead.users.get(2).uid;
                    TagUidFour = mHead.users.get(3).uid;
                    TagUidFive = mHead.users.get(4).uid;
                    TagUidSix = mHead.users.get(5).uid;
                }
            } else {
                // With no list or no users, the expanded area and all six avatar slots are hidden.
                mMiddleAreaOpen.setVisibility(View.GONE);
                mHeadViewOne.setVisibility(View.GONE);
                mHeadViewTwo.setVisibility(View.GONE);
                mHeadViewThree.setVisibility(View.GONE);
                mHeadViewFour.setVisibility(View.GONE);
                mHeadViewFive.setVisibility(View.GONE);
                mHeadViewSix.setVisibility(View.GONE);
            }
        } else {
            // The expanded area is showing, so the grid adapter is rebuilt from the list's full
            // user set.
            mMoreImageGridAdapter = new MyDetaiMoreImageGridAdapter(this, mHead.users);
            mMoreHeadView.setAdapter(mMoreImageGridAdapter);
        }

    }

    /**
     * A response counts as successful only when it is non-null, its resultCode is 0 and its data
     * is non-null. The course, praise and comment callbacks all use this check.
     */
    public boolean isLoadScuess(ApiDataResult data) {
        if (data != null && data.resultCode == 0 && data.data != null)
            return true;
        else
            return false;
    }


}
