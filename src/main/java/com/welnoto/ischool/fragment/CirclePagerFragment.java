/*
 * Shows one tab of class-circle posts as a paged, pull-to-refresh list and keeps it in step with
 * edits made on other screens. The tab type comes from the fragment arguments and selects the
 * server topic filter; the sign-in type also gets a sign-in header and dialog, and the homework
 * type gets an all/mine header in non-parent builds. Every load goes through loadData, which uses
 * the last selected group, or else the first group from the local database or the server, before
 * canLoadData fetches a page and updates the list, footer and empty view. A pull-to-refresh
 * reloads page 0, and many triggers cause one by calling setRefreshing(true): EventBus
 * SendCircleEvent posts, header tab clicks, a successful sign-in and a deletion. The static send
 * methods post local broadcasts that DetailFlushReceiver turns into in-place like, comment and
 * delete updates, so the action strings and extra keys in both places must match.
 */
package com.welnoto.ischool.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.SignInListActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ConvertUtils;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.SelectDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One click handler serves the sign-in button, the sign-in dialog's items and both homework header
 * tabs, and onClick dispatches on the clicked view's id.
 */
public class CirclePagerFragment extends FragmentBase
        implements View.OnClickListener{

    private static final String TAG = "CirclePagerFragment";
    //所有班群时使用
    public static final int CIRCLE_TAB_TYPE_CIRCLE = 0;
    //作业分组时使用
    public static final int CIRCLE_TAB_TYPE_HOMEWORK = 1;
    //通知分组时使用
    public static final int CIRCLE_TAB_TYPE_NOTIFICATION = 2;
    //年级分组时使用
    public static final int CIRCLE_TAB_TYPE_GRADE = 3;
    //刷新年级通知，或者群之后用到
    public static final int CIRCLE_TAB_ALL_UPDATE = -1;
    //打卡群模式
    public static final int CIRCLE_TAB_TYPE_SIGN = 4;
    //签到群模式
    public static final int CIRCLE_TAB_TYPE_SIGN_IN = 12;
    public static final String ACTION_NEW_MESSAGE_COUNT_DATA = "com.idtechinfo.shouxiner.circlepagerfragment.NewMessageCount.data";

    public static final String ACTION_NEW_MESSAGE_COUNT = "com.idtechinfo.shouxiner.circlepagerfragment.NewMessageCount";
    @BindView(R.id.circle_pager_recycler)
    IRecyclerView mRecyclerView;
    @BindView(R.id.circle_pager_emptyView)
    ListEmptyView emptyView;
    /**
     * Renders mTopicV2s; because the adapter holds this same list instance, changes to the list
     * show up only after a notify call or an adapter delete.
     */
    private BaseRecyclerAdapter<TopicV2> mAdapter;
    /**
     * Created once in init and then only cleared, appended to or edited, so the adapter and this
     * fragment always share one list.
     */
    private List<TopicV2> mTopicV2s;

    private DetailFlushReceiver mDetailFlushReceiver;//详情页面回到列表页面，同步点赞、评论与删除
    /**
     * Zero-based page number sent to the server; load-more increments it before the request, and
     * failed load-more requests decrement it again.
     */
    private int pageIndex = 0;
    /**
     * Page size sent with every request; a refresh resets it to 20, and it also feeds the
     * end-of-list check in canLoadData.
     */
    private int pageSize = 20;
    private  boolean hasMore = true;
    /**
     * Sent with each page request; -1 on a fresh load, then replaced by the total the server
     * reports after each successful page.
     */
    private  int totalRecordCount = -1;
    /**
     * Group whose topics are listed; loadData re-reads it from RuntimeConfig on every load, so a
     * group picked from a fallback list lasts only for that one load.
     */
    private Group mGroup;
    private LoadMoreFooterView loadMoreFooterView;
    private TextView mTextNoMore;
    private View footView;
    /**
     * Tab type read from the "type" argument; it is the server filter in canLoadData and decides
     * which SendCircleEvent tags refresh this tab.
     */
    private int mCircleType;
    private LinearLayout mHomeworkHeaderAll;
    private LinearLayout mHomeworkHeaderMine;
    private View mHomeworkHeader;
    /**
     * Header shown only on the sign-in tab type; for other types it stays null, and so does
     * mBtnSign.
     */
    private View signInView;
    private SigninInfo mSigninInfo;
    /* SignInDialog*/
    private AlertDialog mDialog;
    /**
     * Exists only when setSignInHeader ran, so code reached from loadSignInData checks it for null
     * before use.
     */
    Button mBtnSign;
    /**
     * Content of the sign-in dialog, inflated once in init and reused each time the dialog is
     * shown.
     */
    private View dialogView;
    private TextView textTotal;
    private TextView textWeek;
    /**
     * Status line inside the sign-in dialog; loadSignInData colours it and signIn rewrites its
     * text with the sign-in result.
     */
    private TextView textSign;
    private RelativeLayout mRankLayout;
    /**
     * Filter flag passed to the topic request: 0 after the "all" header tab is picked (and by
     * default), 1 after "mine".
     */
    private int isMy;
    private ClipboardManager myClipboard;

    /**
     * The tab type goes into the arguments under "type", which init reads back with 0 as the
     * default, so the value outlives fragment re-creation.
     */
    public static CirclePagerFragment newInstance(int circleType) {
        CirclePagerFragment fragment = new CirclePagerFragment();
        Bundle args = new Bundle();
        args.putInt("type", circleType);
        Log.e(TAG, "newInstance: circleType:"+circleType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_circle_pager;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment starts again, but unregistering happens only in
        // onDestroy; EventBus throws on a second register of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Receivers are created in init, so they are null if init never ran; the null checks keep
     * unregistering from failing in that case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (sendReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendReceiver);
        }
        if (mDetailFlushReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mDetailFlushReceiver);
        }
    }

    /**
     * Ends any refresh animation still running when the fragment stops; a request already sent is
     * not cancelled and still updates the list when it returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mRecyclerView != null)
        mRecyclerView.setRefreshing(false);
    }
    // 这里的 onEventMainThread  将在主线程被执行，因为  ThreadMode = MAIN
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendCircleEvent event){
        Log.e(TAG, "通知收到:");
        if(event==null) return;
        // setRefreshing(true) shows the refresh header and fires the OnRefreshListener set in
        // init, which reloads page 0; a tag of -1 reaches every tab, any other tag only the
        // matching tab type.
        if(mRecyclerView!=null) {
            //全部刷新或与当前分组一致时刷新
            if(event.getCircleTag()==CirclePagerFragment.CIRCLE_TAB_ALL_UPDATE)
                mRecyclerView.setRefreshing(true);

            if(event.getCircleTag()==mCircleType)
                mRecyclerView.setRefreshing(true);
        }

    }

    /**
     * Setup order matters: the list, dialog views, adapter, listeners and footer reference must
     * all exist before initData starts the first load at the end.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        mTopicV2s = new ArrayList<>();
        // Built first because the loadSignInData and signIn callbacks write into the dialog's
        // TextViews, which must exist before any request returns.
        initDialogView();
        myClipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        Bundle bundle = getArguments();
        mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        // A missing argument falls back to 0, the all-circles tab.
        mCircleType = bundle.getInt("type", 0);
        // convert runs on every bind of a recycled holder, so each visibility, colour and listener
        // is set in both branches; otherwise a row would keep state from the topic it showed
        // before.
        mAdapter = new BaseRecyclerAdapter<TopicV2>(getActivity(), mTopicV2s, R.layout.layout_item_circle) {
            @Override
            public void convert(BaseRecyclerHolder holder, final TopicV2 item, final int position, boolean isScrolling) {
                // The whole row and both content views open the same detail page; passing position
                // lets the detail screen send broadcasts that DetailFlushReceiver can check by
                // index.
                holder.setViewOnClickListener(R.id.circle_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleDetailActivity.startWithPosition(getActivity(), item.id, false, item.topicType, position);
                    }
                });
                holder.setViewOnClickListener(R.id.circle_item_content_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleDetailActivity.startWithPosition(getActivity(), item.id, false, item.topicType, position);
                    }
                });
                holder.setViewOnClickListener(R.id.circle_item_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleDetailActivity.startWithPosition(getActivity(), item.id, false, item.topicType, position);
                    }
                });

                holder.setViewOnClickListener(R.id.circle_item_content_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleDetailActivity.startWithPosition(getActivity(), item.id, false, item.topicType, position);
                    }
                });

                // Both content views are captured final so the long-press copy callbacks read
                // whatever text is shown at the moment copy is chosen.
                ImageView imageView_groupHonor = (ImageView) holder.getView(R.id.honor_icon);
                final TextView contentTv = (TextView) holder.getView(R.id.circle_item_content_text);
                final MixtureTextView mixtureTv = (MixtureTextView) holder.getView(R.id.circle_item_content);


                //长按复制黏贴
                holder.setViewLongClickListener(R.id.circle_item_content_text, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // The dialog has a single "copy" entry, so the item listener ignores the
                        // index and copies the text view's current, already converted text as
                        // plain text.
                        List<String> strings = new ArrayList<String>();
                        strings.add(ResourceHelper.getString(R.string.copy));
                        SelectDialog mSelectDialog = new SelectDialog(getActivity(), R.style.transparentFrameWindowStyle,
                                new SelectDialog.SelectDialogListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        ClipData myClip = ClipData.newPlainText("text", contentTv.getText().toString());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                }, strings);
                        mSelectDialog.show();
                        // Returning true consumes the long press, so no click follows when the
                        // finger is lifted after the copy dialog opens.
                        return true;
                    }
                });


                //长按复制黏贴
                holder.setViewLongClickListener(R.id.circle_item_content, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        List<String> strings = new ArrayList<String>();
                        strings.add(ResourceHelper.getString(R.string.copy));
                        SelectDialog mSelectDialog = new SelectDialog(getActivity(), R.style.transparentFrameWindowStyle,
                                new SelectDialog.SelectDialogListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        // The mixed-content view is used for notice and homework
                                        // topics, so its getText() is copied instead of contentTv.
                                        ClipData myClip = ClipData.newPlainText("text", mixtureTv.getText());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                }, strings);
                        mSelectDialog.show();
                        return true;
                    }
                });
                // The honor badge is loaded only when a URL is present and is hidden otherwise, so
                // a recycled row never keeps a previous topic's badge.
                if (!TextUtils.isEmpty(item.honorIconUrl)) {
                    imageView_groupHonor.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(item.honorIconUrl, imageView_groupHonor);
                } else {
                    imageView_groupHonor.setVisibility(View.GONE);
                }
                LogUtils.a("AttachLayout", "content：" + item.content);
                // 1：通知，2：作业
                if (item.topicType == 1 || item.topicType == 2) {
                    // Topic types 1 and 2 use the mixed-content view with the raw content, and the
                    // like slot shows a view icon; the two types then differ only in the comment
                    // icon and the flag's colour and label.
                    holder.setViewVisible(R.id.circle_item_content, View.VISIBLE);
                    holder.setViewVisible(R.id.circle_item_content_text, View.GONE);
                    holder.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_view));
                    holder.setMixtureText(R.id.circle_item_content, item.content);

                    if (item.topicType == 1) {
                        holder.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_comment));
                        holder.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_red_5));
                        holder.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_notice));
                        holder.setText(R.id.circle_item_flag_name, getResourceString(R.string.notice));
                    } else {
                        holder.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_homeworkfinished));
                        holder.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_blue_5));
                        holder.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_homework));
                        // The homework flag label joins the subject title with the homework
                        // string, for example a title of "Math" gives "Math" plus that string.
                        holder.setText(R.id.circle_item_flag_name, item.subjectTitle + getResourceString(R.string.homework));
                    }
                } else {
                    // Every other topic type is plain text: the mixed view is hidden, and
                    // contentTv gets a movement method so links in the converted content can be
                    // tapped.
                    holder.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_likes));
                    holder.setViewVisible(R.id.circle_item_content, View.GONE);
                    holder.setViewVisible(R.id.circle_item_content_text, View.VISIBLE);
                    holder.setTextMovementMethod(R.id.circle_item_content_text);
                    // Ubb.fromUbb turns the stored markup into displayable text before it is set
                    // on contentTv.
                    holder.setText(R.id.circle_item_content_text, Ubb.fromUbb(item.content,true,140));
                }
                if (item.author.icon != null) {
                    holder.setAvatarByUrl(R.id.circle_item_avatar, item.author.icon);
                }
                holder.setText(R.id.circle_item_name, item.author.userName);
                holder.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(item.createTs));
                holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                // Attachment rows are shown and filled only when the topic has an attachment;
                // otherwise the slot is hidden so recycled rows lose old attachments.
                if (item.getAttach() == null) {
                    holder.setViewVisible(R.id.circle_item_attach, View.GONE);
                } else {
                    holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                    holder.setAttach(R.id.circle_item_attach, getActivity(), item.getAttach());
                }
                // Counts are appended to "" to turn the ints into text, so a setText overload that
                // takes a resource id is not chosen by mistake.
                holder.setText(R.id.circle_item_comment_num, item.commentCount + "");
                holder.setText(R.id.circle_item_like_num, item.praiseCount + "");
                // Red marks a topic the current user has liked; gray is set explicitly in the else
                // branch because holders are recycled.
                if (item.isIPraised) {
                    holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red));
                    holder.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red));
                } else {
                    holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light));
                    holder.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light));
                }
                //点赞与取消赞
                holder.setViewOnClickListener(R.id.circle_item_like, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder is passed so the like result can recolour and recount this
                        // row directly, without a notify on the adapter.
                        praiseTopicClick(item,holder);
                    }
                });
                //评论
                holder.setViewOnClickListener(R.id.circle_item_comment, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CircleDetailActivity.startWithPosition(getActivity(), item.id, false, item.topicType, position);
                            }
                        });
                holder.setViewOnClickListener(R.id.circle_item_other, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overflow button only offers deletion, and it is visible only on the
                        // current user's own posts, as set below.
                        showOthers(item.id);
                    }
                });

                holder.setViewOnClickListener(R.id.circle_item_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(getActivity(), MyHomePageActivity.class);
                        mIntent.putExtra("EXTRA_DATA_UID", item.author.uid);
                        startActivity(mIntent);
                    }
                });

                // The post author's uid is compared with the logged-in user's uid; only matching
                // rows show the overflow button.
                if (item.author.uid==AppService.getInstance().getCurrentUser().uid) {
                    holder.setViewVisible(R.id.circle_item_other, View.VISIBLE);
                } else {
                    holder.setViewVisible(R.id.circle_item_other, View.GONE);
                }

                // The divider shows only when position is below the list size.
                if (position < mTopicV2s.size()) {
                    holder.setViewVisible(R.id.circle_item_decoration, View.VISIBLE);
                } else {
                    holder.setViewVisible(R.id.circle_item_decoration, View.GONE);
                }
            }
        };
        // Vertical list using the project's wrap-content layout manager; the adapter is attached
        // through setIAdapter so IRecyclerView can wrap it with its header and footer views.
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setIAdapter(mAdapter);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the load-more footer and shows the loading state (empty view only if the
                // list is empty) before reloading page 0.
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                setEmptyView(ListEmptyView.Status.LOADING);
                loadData(true);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more starts only when the footer is in a state that allows it and at least
                // one topic is shown, so an empty or finished list never asks for page 1.
                if (loadMoreFooterView.canLoadMore() && mAdapter.getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    loadData(false);
                }
            }
        });
        ClassicRefreshHeaderView classicRefreshHeaderView = new ClassicRefreshHeaderView(getActivity());
        // The pull-to-refresh header is 60dp tall, converted to pixels for the current screen
        // density.
        classicRefreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(60)));
        mRecyclerView.setRefreshHeaderView(classicRefreshHeaderView);
        // The listeners above and canLoadData read this field when they run, so it must be set
        // before initData starts the first load.
        loadMoreFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();

        // Only the sign-in tab type gets the sign-in header and fetches sign-in stats.
        if(mCircleType==CIRCLE_TAB_TYPE_SIGN_IN){
            setSignInHeader();
            loadSignInData();
        }

        // The all/mine header appears only on the homework tab and only when the build is not the
        // parent version.
        if (mCircleType == CIRCLE_TAB_TYPE_HOMEWORK && !ProjectVersion.isParent()) {
            addHomeworkHeader();
        }
        // Receivers are registered before the first load so broadcasts sent while it is running
        // still reach this fragment.
        registerReceiver();
        initData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(getContentViewLayoutID(), container, false);

        mRecyclerView = (IRecyclerView) view.findViewById(R.id.circle_pager_recycler);
        emptyView = (ListEmptyView) view.findViewById(R.id.circle_pager_emptyView);
        return view;
    }

    /**
     * The first load shows the loading state in the empty view, then fetches page 0 as a refresh.
     */
    private void initData(){
        setEmptyView(ListEmptyView.Status.LOADING);
        loadData(true);
    }
    /**
     * Fetches sign-in statistics for the dialog and header button; only a non-null result with
     * data and resultCode 0 changes any view.
     */
    private void loadSignInData() {
        AppService.getInstance().getSigninInfoAsync(new IAsyncCallback<ApiDataResult<SigninInfo>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError("与服务器交互失败："+errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<SigninInfo> signinInfoApiDataResult) {
                if(signinInfoApiDataResult!=null&&signinInfoApiDataResult.data!=null&&signinInfoApiDataResult.resultCode==0){
                    mSigninInfo = signinInfoApiDataResult.data;
                    textSign.setTextColor(getResourceColor(R.color.yellow));
                    // Locale.CHINA fixes how %d is formatted no matter what the device locale is.
                    textTotal.setText(String.format(Locale.CHINA,"总签到%d次",mSigninInfo.totalSigninCount));
                    textWeek.setText(String.format(Locale.CHINA,"本周签到%d次",mSigninInfo.monthSigninCount));
                    // 签到按钮只在签到群的头部存在
                    if (mBtnSign != null) {
                        if (mSigninInfo.todaySignined){
                            mBtnSign.setBackgroundDrawable(getResourceDrawable(R.drawable.btn_circle_gray_5));
                        } else{
                            mBtnSign.setBackgroundDrawable(getResourceDrawable(R.drawable.btn_circle_blue_5));
                        }
                    }
                }

            }
        });
    }
    /**
     * Sends the opposite of the current like state; the local flag and count change only after the
     * server reports resultCode 0.
     */
    private void praiseTopicClick(final TopicV2 item, final BaseRecyclerHolder holder) {
        AppService.getInstance().praiseTopicAsync(item.id, !item.isIPraised, new IAsyncCallback<ApiResult>() {

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError("和服务器交互失败，请重试！");
            }

            @Override
            public void onComplete(ApiResult apiResult) {
                if (apiResult != null && apiResult.resultCode == 0) {
                    // The branch reads the old state: if liked with praiseCount 5, the row turns
                    // gray and shows 4; if not liked with 5, it turns red and shows 6.
                    if (item.isIPraised) {
                        holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                                .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
                                .setText(R.id.circle_item_like_num, --item.praiseCount + "");
                    } else {
                        holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                                .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
                                .setText(R.id.circle_item_like_num, ++item.praiseCount + "");
                    }
                    // The flag flips after the count update, so the next tap sends the reverse
                    // request.
                    item.isIPraised = !item.isIPraised;
                } else {
                    ToastyUtil.showError("和服务器交互失败，请重试！");
                }
            }
        });
    }
    /**
     * The option list has one entry, so index 0 is the only choice and it leads to the delete
     * confirmation.
     */
    private void showOthers(final long mKey) {
        List<String> strings = new ArrayList<>();
        strings.add("删除");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    showDeleteDialog(mKey);
                }
            }
        }, strings);
    }
    /**
     * The host activity must be an ActivityBase; the dialog is shown only while canUpdateUI()
     * allows it, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> strings) {
        SelectDialog dialog = new SelectDialog(getActivity(), R.style.transparentFrameWindowStyle, listener, strings);
        if (((ActivityBase) getActivity()).canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }
    /**
     * canRefresh true starts again from page 0 and resets pageSize, totalRecordCount and the
     * footer; false moves to the next page.
     */
    private void canLoadData(final boolean canRefresh){
        if (canRefresh) {
            pageIndex = 0;
            pageSize = 20;
            totalRecordCount = -1;
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        }else {
            pageIndex++;
        }

        // With no group there is nothing to request, so the error state is shown and the refresh
        // animation ends.
        if(mGroup!=null){

            // The request carries the group id, tab type, page and size, the last known total and
            // the all/mine flag; the last two numbers are fixed.
            AppService.getInstance().getTopicListAsync(mGroup.gid, mCircleType, pageIndex, pageSize, totalRecordCount, isMy, 1, 0,new IAsyncCallback<ApiDataResult<TopicV2List>>() {
                @Override
                public void onComplete(ApiDataResult<TopicV2List> topicV2ListApiDataResult) {
                    // A page counts as successful only when the result, its data and its topic
                    // list are all present and resultCode is 0.
                    if (topicV2ListApiDataResult != null && topicV2ListApiDataResult.resultCode == 0 && topicV2ListApiDataResult.data != null && topicV2ListApiDataResult.data.topics != null) {
                        if (canRefresh) {
                            // A refresh clears the list only after a successful response, so the
                            // old topics stay on screen if the reload fails.
                            mTopicV2s.clear();
                            Log.e(TAG, "onComplete: 刷新成功:"+ topicV2ListApiDataResult.data.topics.toString());
                        }else {
                            Log.e(TAG, "onComplete: 加载成功:"+ topicV2ListApiDataResult.data.topics.toString());
                        }
                        mTopicV2s.addAll(topicV2ListApiDataResult.data.topics);
                        mAdapter.notifyDataSetChanged();
                        totalRecordCount = topicV2ListApiDataResult.data.totalRecordCount;
                        // The end check uses the loaded page: with 20 per page and 55 in total,
                        // page 2 gives 60 >= 55 and ends the list, while page 1 gives 40 < 55 and
                        // leaves loading open; a total of 0 leaves the footer as the refresh set
                        // it.
                        if ((pageIndex + 1) * pageSize >= totalRecordCount) {
                            if (totalRecordCount > 0) {
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            }
                        } else {
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                        }
                        // EMPTY only matters when the list is still empty; setEmptyView turns it
                        // into GONE when topics exist.
                        setEmptyView(ListEmptyView.Status.EMPTY);
                    }  else {
                        // If topics are already shown the footer is set to THE_END here, but the
                        // setEmptyView(ERROR) below then switches it to ERROR because the list is
                        // not empty.
                        if (mTopicV2s.size() > 0) {
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                        // Undoes the increment made for this load-more, so the next attempt asks
                        // for the same page again.
                        if (!canRefresh) {
                            pageIndex--;
                        }
                        if (topicV2ListApiDataResult != null) {
                            ToastyUtil.showError(topicV2ListApiDataResult.resultMsg);
                        }
                        // With an empty list this shows the error page; with topics it only
                        // changes the footer, as setEmptyView describes.
                        setEmptyView(ListEmptyView.Status.ERROR);
                    }
                    refreshComplete();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    // On a transport error, a failed load-more puts the footer into ERROR and goes
                    // back one page; a failed refresh leaves paging at 0.
                    ToastyUtil.showError(getResourceString(R.string.net_error));
                    if (!canRefresh) {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                        pageIndex--;
                    }
                    setEmptyView(ListEmptyView.Status.ERROR);
                    refreshComplete();
                }
            });
        }else{
            setEmptyView(ListEmptyView.Status.ERROR);
            refreshComplete();
        }


    }
    /**
     * Every load first asks RuntimeConfig for the last selected group, falling back to the group
     * lists only when there is none.
     */
    private void loadData(final boolean canRefresh) {
        mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if(mGroup!=null){
            canLoadData(canRefresh);
        }else {
            getGroupList(canRefresh);
        }
    }


    /*
     * 没有选中的群时，先从本地数据库取群列表，失败再从服务器取
     */
    private void getGroupList(final boolean canRefresh) {
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null) {
            userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    // A local database error falls through to the server group list.
                    getGroupListAsync(canRefresh);
                }

                @Override
                public void onComplete(List<Group> groupV2List) {
                    // The first group in the list is used; an empty or null list shows the error
                    // state.
                    if (groupV2List != null && groupV2List.size() != 0) {
                        mGroup = groupV2List.get(0);
                        canLoadData(canRefresh);
                    } else {
                        setEmptyView(ListEmptyView.Status.ERROR);
                    }
                    // Runs even after canLoadData was started, so the refresh animation may stop
                    // before that page arrives; canLoadData calls refreshComplete again when it
                    // finishes.
                    refreshComplete();
                }
            });
        } else {
            getGroupListAsync(canRefresh);
        }
    }

    /**
     * Server fallback for the group list; as with the local lookup, only the first group is used
     * and it is not saved back to RuntimeConfig.
     */
    private void getGroupListAsync(final boolean canRefresh) {
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> groupApiDataResult) {
                // The wrapper's own onComplete runs before this override handles the result.
                super.onComplete(groupApiDataResult);
                if (groupApiDataResult != null && groupApiDataResult.data != null && groupApiDataResult.data.size() != 0) {
                    mGroup = groupApiDataResult.data.get(0);
                    canLoadData(canRefresh);
                } else {
                    setEmptyView(ListEmptyView.Status.ERROR);
                    refreshComplete();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                setEmptyView(ListEmptyView.Status.ERROR);
                refreshComplete();
            }
        });
    }

    /**
     * The refresh animation is stopped after a 500 ms delay, and only if the list view still
     * exists when the runnable runs.
     */
    private void refreshComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.setRefreshing(false);
                }
            }
        }, 500);
    }
    /**
     * The empty view is used only while the list is empty; with topics, an ERROR is moved to the
     * load-more footer and the empty view is hidden.
     */
    public void setEmptyView(ListEmptyView.Status status) {
        if (mTopicV2s.size() > 0) {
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
                // When a network connection is reported, the error text is set to the
                // empty_net_error string.
                if (DeviceHelper.networkConnected()) {
                    emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
                }
                // Checked after the network text, so the no-class message wins whenever no group
                // was found.
                if(mGroup==null){
                    emptyView.setErrorText(ResourceHelper.getString(R.string.empty_no_class));
                }
            } else {
                emptyView.setEmptyView(ListEmptyView.Status.GONE);
            }
        }
    }

    /**
     * Inflates the no-more footer, keeps mTextNoMore for later text changes and attaches the
     * footer below the list.
     */
    private void addFooterView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        footView = inflater.inflate(R.layout.layout_has_no_more, null, false);
        mTextNoMore = (TextView) footView.findViewById(R.id.no_more_text);
        mRecyclerView.addFooterView(footView);
    }
    /**
     * Adds the sign-in header and wires its button to onClick; this is the only place mBtnSign is
     * assigned.
     */
    private void setSignInHeader(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        signInView = inflater.inflate(R.layout.layout_sign_header, null, false);
        mBtnSign= (Button) signInView.findViewById(R.id.circle_btn_sign);
        mBtnSign.setOnClickListener(this);
        mRecyclerView.addHeaderView(signInView);
    }
    /**
     * Adds the all/mine tabs as a list header; both tabs route to onClick, which swaps their
     * backgrounds and sets isMy.
     */
    private void addHomeworkHeader() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mHomeworkHeader = inflater.inflate(R.layout.layout_topic_header, null, false);
        mHomeworkHeaderAll = (LinearLayout) mHomeworkHeader.findViewById(R.id.topic_head_all);
        mHomeworkHeaderMine = (LinearLayout) mHomeworkHeader.findViewById(R.id.topic_head_mine);
        mHomeworkHeaderAll.setOnClickListener(this);
        mHomeworkHeaderMine.setOnClickListener(this);
        mRecyclerView.addHeaderView(mHomeworkHeader);
    }

    /**
     * 打卡弹窗与作业头部的点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The dialog's total, week and rank items all open the sign-in list and close the dialog;
        // exit only closes it.
        switch (view.getId()){
            case R.id.circle_btn_sign:
                // The sign-in request and the dialog start together, so the dialog opens at once
                // and its text is updated when the request returns.
                signIn();
                showDialog();
                break;
            case R.id.dialog_total:
                IntentUtil.newIntent(getActivity(), SignInListActivity.class);
                dismissDialog();
                break;
            case R.id.dialog_week:
                IntentUtil.newIntent(getActivity(), SignInListActivity.class);
                dismissDialog();
                break;
            case R.id.dialog_rank:
                IntentUtil.newIntent(getActivity(), SignInListActivity.class);
                dismissDialog();
                break;
            case R.id.dialog_exit:
                dismissDialog();
                break;
            // Changing the filter flag and then calling setRefreshing(true) reloads page 0 through
            // the refresh listener with the new isMy value.
            case R.id.topic_head_all:
                mHomeworkHeaderAll.setBackgroundResource(R.mipmap.all_topic_select);
                mHomeworkHeaderMine.setBackgroundResource(R.mipmap.my_topic);
                isMy = 0;
                mRecyclerView.setRefreshing(true);
                break;
            case R.id.topic_head_mine:
                mHomeworkHeaderAll.setBackgroundResource(R.mipmap.all_topic);
                mHomeworkHeaderMine.setBackgroundResource(R.mipmap.my_topic_select);
                isMy = 1;
                mRecyclerView.setRefreshing(true);
                break;

            default:
                break;
        }
    }
    /*---------------------------------------SignInDialog----------------------------------*/
    private void showDialog() {
        // The dialog is built once and reused, so the window setup below runs only on the first
        // show.
        if (mDialog != null) {
            mDialog.show();
            return;
        }

        // The dialog is shown before its window content is set, so the custom dialogView replaces
        // the layout the AlertDialog builds when it is first shown.
        mDialog = new AlertDialog.Builder(getActivity(), R.style.ActionSheetDialogStyle).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window == null) return;
        // If the dialog has no window, it stays shown with its default content and the custom view
        // is never attached.
        window.setContentView(dialogView);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.CENTER);//设置弹出位置
    }
    /**
     * All dialog items route their clicks to this fragment's onClick; the status TextView gets no
     * listener.
     */
    private void initDialogView() {
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sign_in, null, false);
        IconTextView textView = (IconTextView) dialogView.findViewById(R.id.dialog_exit);
        textView.setOnClickListener(this);
        textTotal = (TextView) dialogView.findViewById(R.id.dialog_total);
        textWeek = (TextView) dialogView.findViewById(R.id.dialog_week);
        textSign = (TextView) dialogView.findViewById(R.id.dialog_return);
        mRankLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_rank);

        textTotal.setOnClickListener(this);
        textWeek.setOnClickListener(this);
        mRankLayout.setOnClickListener(this);
    }
    /**
     * The 0 argument is passed as is to the sign-in request.
     */
    private void signIn(){
            AppService.getInstance().userSigninAsync(0, new IAsyncCallback<ApiResult>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    ToastyUtil.showError("与服务器交互失败:"+errorInfo.error.getMessage());
                }

                @Override
                public void onComplete(ApiResult apiResult) {
                    // On success the button turns gray like an already-signed day, and the list
                    // refreshes so it can show the new sign-in post.
                    if (apiResult!=null&&apiResult.resultCode==0){
                        textSign.setText("今日签到成功");
                        mBtnSign.setBackgroundDrawable(getResourceDrawable(R.drawable.btn_circle_gray_5));
                        if (mRecyclerView!=null)
                            mRecyclerView.setRefreshing(true);
                    }else{
                        // Any non-zero or missing result is shown as already signed in today, in
                        // dark gray.
                        textSign.setText("今日已签到");
                        textSign.setTextColor(getResourceColor(R.color.gray_dark));
                    }
                }
            });
    }

    /**
     * Assumes showDialog already created mDialog; this is reached only from clicks on the dialog's
     * own views.
     */
    private void dismissDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    /**
     * Created in registerReceiver and unregistered in onDestroy; it stays null if init never ran.
     */
    private SendReceiver sendReceiver;

    private void registerReceiver() {
        sendReceiver = new SendReceiver(this);
        // One receiver is registered twice with separate filters, one for a finished class switch
        // and one for a finished deletion, and onReceive tells them apart by action.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.switch_class_succeed"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver,new IntentFilter("com.welnoto.ischool.action.delete_quesation_delete_succeed"));
        mDetailFlushReceiver = new DetailFlushReceiver(this);
        registerDetailFlushReceiver();
    }
    /**
     * Static nested class holding a direct reference to the fragment; it routes detail-page
     * broadcasts to flushPrise, flushComment and deleteItem.
     */
    private static class DetailFlushReceiver extends BroadcastReceiver {
        /**
         * These action and key strings must match the literals in the static send methods and
         * registerDetailFlushReceiver, or the broadcasts are never routed.
         */
        private static final String ADD_PRAISE = "addPrise";
        private static final String DELETE_PRAISE = "deletePrise";
        private static final String ADD_COMMENT = "addComment";
        private static final String DELETE_ITEM = "deleteItem";
        private static final String POSITION_KEY = "position";
        private static final String ID_KEY = "idKey";
        private static final String FROM_KEY = "from_key";

        private CirclePagerFragment mFragment;
        DetailFlushReceiver(CirclePagerFragment fragment){
            mFragment = fragment;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null){
                return;
            }

            String mAction = intent.getAction();
            // Missing extras fall back to position 0, id 0 and by-position false, which means the
            // id is searched across the whole list.
            int mPosition = intent.getIntExtra(POSITION_KEY, 0);
            long mKey = intent.getLongExtra(ID_KEY, 0);
            boolean isFromKey = intent.getBooleanExtra(FROM_KEY, false);
            if (mAction == null) {
                return;
            }
            if (ADD_PRAISE.equals(mAction)) {
                mFragment.flushPrise(mPosition, true, mKey, isFromKey);
            } else if (DELETE_PRAISE.equals(mAction)) {
                mFragment.flushPrise(mPosition, false, mKey, isFromKey);
            } else if (ADD_COMMENT.equals(mAction)) {
                mFragment.flushComment(mPosition, mKey, isFromKey);
            } else if (DELETE_ITEM.equals(mAction)) {
                mFragment.deleteItem(mPosition, mKey, isFromKey);
            }
        }
    }


    /**
     * Holds the fragment through a weak reference for the class-switch case; the delete case calls
     * the enclosing fragment directly.
     */
    private class SendReceiver extends BroadcastReceiver {
        private WeakReference<CirclePagerFragment> mWeakReference;

        public SendReceiver(CirclePagerFragment circlePagerFragment) {
            mWeakReference = new WeakReference<>(circlePagerFragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // After a class switch the list is reloaded from page 0, and loadData picks up the
            // newly selected group.
            if ("com.welnoto.ischool.action.switch_class_succeed".equals(action)) {
                CirclePagerFragment circlePagerFragment = mWeakReference.get();
                if (circlePagerFragment != null) {
                    circlePagerFragment.loadData(true);
                }
            }else if("com.welnoto.ischool.action.delete_quesation_delete_succeed".equals(action)){
                // After a deletion both the list and the sign-in statistics are reloaded.
                loadData(true);
                loadSignInData();
            }
        }
    }

    /**
     * With isFromKey false the list is searched for the first topic with the given id; with true
     * the position is used, but only if it is in range and holds that id, and anything else is
     * ignored.
     */
    private void flushPrise(int position, boolean isAdd, long mKey, boolean isFromKey) {
        if (!isFromKey) {
            for (int i= 0; i < mTopicV2s.size(); i++) {
                if (mKey == mTopicV2s.get(i).id) {
                    int likeCount = mTopicV2s.get(i).praiseCount;
                    if (isAdd) {
                        mTopicV2s.get(i).isIPraised = true;
                        likeCount++;
                    } else {
                        mTopicV2s.get(i).isIPraised = false;
                        likeCount--;
                    }
                    mTopicV2s.get(i).praiseCount = likeCount;
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
            return;
        }
        // Only the upper bound is checked, so callers must pass a non-negative position; for
        // example, position 3 on a 3-item list is ignored.
        if (position >= mTopicV2s.size()) {
            return;
        }

        int likeCount = mTopicV2s.get(position).praiseCount;
        // A shifted list, such as after a refresh, can put a different topic at this index; the id
        // check stops the wrong row from changing.
        if (mTopicV2s.get(position).id != mKey) {
            return;
        }
        if (isAdd) {
            mTopicV2s.get(position).isIPraised = true;
            likeCount++;
        } else {
            mTopicV2s.get(position).isIPraised = false;
            likeCount--;
        }
        mTopicV2s.get(position).praiseCount = likeCount;
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Same lookup rules as flushPrise, except the comment count is only ever increased by one.
     */
    private void flushComment(int position, long mKey, boolean isFromKey) {
        if (!isFromKey) {
            for (int i = 0; i < mTopicV2s.size(); i++) {
                if (mKey == mTopicV2s.get(i).id) {
                    mTopicV2s.get(i).commentCount++;
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
            return;
        }
        if (position >= mTopicV2s.size()) {
            return;
        }

        if (mTopicV2s.get(position).id != mKey) {
            return;
        }
        mTopicV2s.get(position).commentCount++;
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Sends the delete to the server and removes the row at once without waiting for the result;
     * the lookup rules match flushPrise.
     */
    private void deleteItem(int position, long mKey, boolean isFromKey) {
        if (!isFromKey) {
            AppService.getInstance().deleteTopicAsync(mKey, new AsyncCallbackWrapper<ApiResult>() {
                @Override
                public void onComplete(ApiResult apiResult) {

                }
            });
            for (int i = 0; i < mTopicV2s.size(); i++) {
                if (mKey == mTopicV2s.get(i).id) {
                    mAdapter.delete(i);
                    break;
                }
            }
            return;
        }
        if (position >= mTopicV2s.size()) {
            return;
        }

        // As in flushPrise, the topic at the index must carry the broadcast id before anything is
        // deleted.
        TopicV2 topicV2 = mTopicV2s.get(position);
        long id = topicV2.id;
        if (id != mKey) {
            return;
        }
        AppService.getInstance().deleteTopicAsync(topicV2.id, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult apiResult) {

            }
        });
        mAdapter.delete(position);
    }

    /**
     * Asks for confirmation first; cancel does nothing, and confirm starts the server delete.
     */
    private void showDeleteDialog(final long mKey) {
        new com.welnoto.ischool.view.AlertDialog(getActivity()).builder()
                .setTitle("警告")
                .setMsg("确定删除这条班圈内容吗？")
                .setPositiveButton("确认删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteTopic(mKey);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    /**
     * The row is not removed locally here; a successful delete reloads the whole list through
     * setRefreshing(true).
     */
    private void deleteTopic(long id) {
        AppService.getInstance().deleteTopicAsync(id, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo errorInfo) {

            }

            @Override
            public void onComplete(ApiResult apiResult) {
                if (apiResult != null && apiResult.resultCode == 0) {
                    mRecyclerView.setRefreshing(true);
                }
            }
        });
    }
    /**
     * Posts a local broadcast that DetailFlushReceiver handles; isFromKey true means trust the
     * position after the id check, false means search by id.
     */
    public static void sendDeleteItemBrocast(int position, long idKey, boolean isFromKey){
        Intent intent = new Intent("deleteItem");
        intent.putExtra("position", position);
        intent.putExtra("idKey", idKey);
        intent.putExtra("from_key", isFromKey);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }
    /**
     * Same extras as the delete broadcast; the receiver marks the topic as liked and adds one to
     * its count.
     */
    public static void sendAddPriseBrocast(int position, long idKey, boolean isFromKey){
        Intent intent = new Intent("addPrise");
        intent.putExtra("position", position);
        intent.putExtra("idKey", idKey);
        intent.putExtra("from_key", isFromKey);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }
    public static void sendDeletePriseBrocast(int position, long idKey, boolean isFromKey){
        Intent intent = new Intent("deletePrise");
        intent.putExtra("position", position);
        intent.putExtra("idKey", idKey);
        intent.putExtra("from_key", isFromKey);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }
    public static void sendAddCommentBrocast(int position, long idKey, boolean isFromKey){
        Intent intent = new Intent("addComment");
        intent.putExtra("position", position);
        intent.putExtra("idKey", idKey);
        intent.putExtra("from_key", isFromKey);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }
    /**
     * Uses the same four action literals as the send methods; it is called from registerReceiver
     * after mDetailFlushReceiver is created.
     */
    public void registerDetailFlushReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("addPrise");
        mIntentFilter.addAction("deletePrise");
        mIntentFilter.addAction("addComment");
        mIntentFilter.addAction("deleteItem");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mDetailFlushReceiver, mIntentFilter);
    }

}
