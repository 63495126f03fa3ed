/*
 * Shows a pull-to-refresh, paged list of topics for the group last selected in RuntimeConfig,
 * filtered by a circle type read from the launching intent. NewCirclePresenter does the loading
 * and calls back through the NewCircleContract.View methods. setTopicInfo, setNoData, addTopicInfo
 * and deleteSuccess change the shared mTopicV2s list and then notify mAdapter. Refresh and
 * load-more both pass the current group, type and isMy filter to loadTopicList, with a flag
 * telling the presenter whether to replace or append. Sending, deleting, a returned RESULT_OK from
 * a child screen, a CircleDeleteEvent or a header toggle all end in mRefreshLayout.autoRefresh(),
 * which reloads the first page.
 */
package com.welnoto.ischool.mvp.module.circle;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.SendHomeworkActivity;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.activity.SendNoticeActivity;
import com.welnoto.ischool.activity.SignInListActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.CircleDeleteEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the refresh and load-more listener, the contract's View and the click listener for both
 * the header toggles and the sign-in dialog's views, so one onClick serves views from two layouts.
 */
public class NewCircleBaseActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener, NewCircleContract.View, View.OnClickListener {
    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    /**
     * Request code for every child screen this activity starts for a result. onActivityResult
     * refreshes the list only when both this code and RESULT_OK come back.
     */
    public static final int REQUEST_CODE = 1024;

    //显示什么圈子 0:班圈 1:作业 2:通知 12:签到
    private int mCircleType;
    //查看所有/查看自己的 0:所有 1:自己
    private int isMy;

    /**
     * gid of the selected group, set once in init and sent with every page request.
     */
    private long mGroupId;

    /**
     * The data list mAdapter was built with. It is only ever cleared, added to or removed from in
     * place, never reassigned, and each change is followed by an adapter notify call.
     */
    private List<TopicV2> mTopicV2s;
    private BaseRecyclerAdapter<TopicV2> mAdapter;
    private NewCirclePresenter mPresenter;
    /**
     * Sign-in dialog, created lazily on the first showDialog() call and reused for later ones.
     */
    private AlertDialog mDialog;
    /**
     * Content view of the sign-in dialog, inflated in initDialogView before any dialog exists.
     * textDate, textWeek, textTotal and mRankLayout point into it, so the sign-in callback can
     * update them whether or not the dialog is showing.
     */
    private View view;
    private TextView textDate;
    private TextView textWeek;
    private TextView textTotal;
    private RelativeLayout mRankLayout;
    /**
     * System clipboard, used by the long-press copy actions on each row.
     */
    private ClipboardManager myClipboard;

    //头布局
    private LinearLayout mTopicHeaderAll;
    /**
     * Both toggle layouts are assigned only when a header is added; the topic_head_all and
     * topic_head_mine cases in onClick can only fire in that case.
     */
    private LinearLayout mTopicHeaderMine;

    /**
     * True once a header view has been added to mAdapter. Adapter positions are then one greater
     * than indices in mTopicV2s, and addTopicInfo and deleteSuccess shift by one to match.
     */
    private boolean showHeader = false;

    /**
     * Reads the circle type before init uses it. A CommandArgument under "command_argument" wins
     * and supplies its "type" value; otherwise the CIRCLE_TYPE int extra is used. Both default to
     * 0, the class circle.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        CommandArgument arg = (CommandArgument) intent.getSerializableExtra("command_argument");
        if (arg != null) {
            mCircleType = arg.getArg("type", 0).intValue();
        } else {
            mCircleType = getIntent().getIntExtra(CIRCLE_TYPE, 0);
        }
    }

    /**
     * Set again in every convert call, so it holds the attach view of the row bound most recently;
     * resetAudio stops playback on that one view.
     */
    AttachLayout attachLayout;

    private void resetAudio() {
        //如果停止播放才可以
        if (attachLayout != null)
            attachLayout.stopPlayAudio();
    }

    /**
     * Stops audio when the activity is no longer visible, so a voice attachment does not keep
     * playing behind another screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resetAudio();
    }

    /**
     * Creates the list, dialog view, presenter and clipboard before the group check. With no
     * selected group it warns, finishes and returns before any adapter or refresh setup.
     * initAdapter has to run before setAdapter and before the header helpers, because both depend
     * on mAdapter.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        mTopicV2s = new ArrayList<>();
        initDialogView();
        mPresenter = new NewCirclePresenter(this);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        Group lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (lastGroup == null) {
            ToastyUtil.showWarning("请先选择好班级！");
            finish();
            return;
        }
        mGroupId = lastGroup.gid;

        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(lastGroup.nickName);

        // The send button is shown for every type in non-parent builds, but only for type 0 in
        // parent builds.
        if (!ProjectVersion.isParent() || mCircleType == 0)
            initTitleRight();

        initAdapter();
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        //刷新相关设置
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(R.color.blue);
        mRefreshLayout.setDisableContentWhenLoading(true);
        // Starts the first load through onRefresh. The headers below are attached to the adapter
        // afterwards; the adapter already exists, so setHeaderView can still be applied.
        mRefreshLayout.autoRefresh();
        // Only non-parent builds of type 1 or 2 get the all/mine header. showHeader is set in the
        // same branch, so it is true exactly when a header was added.
        if (!ProjectVersion.isParent()) {
            if (mCircleType == 1) {
                //作业审批
                addHomeworkHeader();
                showHeader = true;
            } else if (mCircleType == 2) {
                //通知
                addNotificationHeader();
                showHeader = true;
            }
        }
    }

    /**
     * Inflates the shared topic header layout, with mRecyclerView passed only for layout params
     * (attachToRoot false), and fills its four labels with the homework strings. It routes both
     * toggles to this activity's onClick and installs the view as the adapter header.
     */
    private void addHomeworkHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_topic_header, mRecyclerView, false);

        mTopicHeaderAll = (LinearLayout) headerView.findViewById(R.id.topic_head_all);
        mTopicHeaderMine = (LinearLayout) headerView.findViewById(R.id.topic_head_mine);

        TextView textZhAll = (TextView) headerView.findViewById(R.id.header_all_zh);
        TextView textEnAll = (TextView) headerView.findViewById(R.id.header_all_en);
        TextView textZhMine = (TextView) headerView.findViewById(R.id.header_mine_zh);
        TextView textEnMine = (TextView) headerView.findViewById(R.id.header_mine_en);
        textZhAll.setText(ResourceHelper.getString(R.string.homework_header_all_zh));
        textEnAll.setText(ResourceHelper.getString(R.string.homework_header_all_en));
        textZhMine.setText(ResourceHelper.getString(R.string.homework_header_mine_zh));
        textEnMine.setText(ResourceHelper.getString(R.string.homework_header_mine_en));
        mTopicHeaderAll.setOnClickListener(this);
        mTopicHeaderMine.setOnClickListener(this);
        mAdapter.setHeaderView(headerView);
    }

    /**
     * Same construction as addHomeworkHeader from the same layout; only the four notification
     * string resources differ.
     */
    private void addNotificationHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_topic_header, mRecyclerView, false);

        mTopicHeaderAll = (LinearLayout) headerView.findViewById(R.id.topic_head_all);
        mTopicHeaderMine = (LinearLayout) headerView.findViewById(R.id.topic_head_mine);

        TextView textZhAll = (TextView) headerView.findViewById(R.id.header_all_zh);
        TextView textEnAll = (TextView) headerView.findViewById(R.id.header_all_en);
        TextView textZhMine = (TextView) headerView.findViewById(R.id.header_mine_zh);
        TextView textEnMine = (TextView) headerView.findViewById(R.id.header_mine_en);
        textZhAll.setText(ResourceHelper.getString(R.string.notification_header_all_zh));
        textEnAll.setText(ResourceHelper.getString(R.string.notification_header_all_en));
        textZhMine.setText(ResourceHelper.getString(R.string.notification_header_mine_zh));
        textEnMine.setText(ResourceHelper.getString(R.string.notification_header_mine_en));
        mTopicHeaderAll.setOnClickListener(this);
        mTopicHeaderMine.setOnClickListener(this);
        mAdapter.setHeaderView(headerView);
    }

    /**
     * Puts the send icon text on the title's right button; a tap goes through sendTopic, which
     * chooses the action from mCircleType.
     */
    private void initTitleRight() {
        mTitleView.setRightButtonText((getResourceString(R.string.icon_main_send)));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTopic();
            }
        });
    }

    /**
     * Maps the circle type to an action. Type 12 signs in and opens the sign-in dialog. Types 0, 1
     * and 2 open the circle, homework or notice composer under REQUEST_CODE, so a successful send
     * refreshes the list. Any other type does nothing.
     */
    private void sendTopic() {
        switch (mCircleType) {
            case 12:
                // signIn only starts an async call and showDialog runs right away, so the dialog
                // can appear before textDate gets its result text.
                signIn();
                showDialog();
                break;
            case 0:
                IntentUtil.newIntentForResult(NewCircleBaseActivity.this, SendCircleActivity.class, REQUEST_CODE);
                break;
            case 1:
                IntentUtil.newIntentForResult(NewCircleBaseActivity.this, SendHomeworkActivity.class, REQUEST_CODE);
                break;
            case 2:
                IntentUtil.newIntentForResult(NewCircleBaseActivity.this, SendNoticeActivity.class, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Calls userSigninAsync with 0. A non-null result with resultCode 0 sets the success text and
     * refreshes the list. Any other result, including null, shows the already-signed text in dark
     * gray. A transport error only toasts the exception message and leaves textDate unchanged.
     */
    private void signIn() {
        AppService.getInstance().userSigninAsync(0, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("与服务器交互失败:" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result != null && result.resultCode == 0) {
                    textDate.setText("今日签到成功");
                    if (mRecyclerView != null) {
                        mRefreshLayout.autoRefresh();
                    }
                } else {
                    textDate.setText("今日已签到");
                    textDate.setTextColor(getResourceColor(R.color.gray_dark));
                }
            }
        });

    }

    /**
     * On first use, builds the dialog in ActionSheetDialogStyle, shows it, and then sets its
     * window content, size, animation and gravity. The window is only configured after show(). The
     * sign-in statistics load only on this first build; later calls just show the existing dialog
     * again, without reloading them. A null window returns before the content is set and before
     * the load.
     */
    private void showDialog() {
        if (mDialog != null) {
            mDialog.show();
            return;
        }

        mDialog = new AlertDialog.Builder(this, R.style.ActionSheetDialogStyle).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        //设置弹窗内容
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.CENTER);
        // The presenter answers through showSignInData, which writes the counts into the views of
        // the dialog content.
        mPresenter.loadSignInData();
    }

    /**
     * Inflates the dialog content with no parent, because it becomes a window's content view
     * rather than a child of any layout. The exit icon, both count texts and the rank area all
     * report to onClick, which dismisses or opens the sign-in list.
     */
    private void initDialogView() {
        view = getLayoutInflater().inflate(R.layout.dialog_sign_in, null, false);
        ((IconTextView) view.findViewById(R.id.dialog_exit)).setOnClickListener(this);

        textDate = (TextView) view.findViewById(R.id.dialog_return);
        textWeek = (TextView) view.findViewById(R.id.dialog_week);
        textTotal = (TextView) view.findViewById(R.id.dialog_total);
        mRankLayout = (RelativeLayout) view.findViewById(R.id.dialog_rank);

        textTotal.setOnClickListener(this);
        textWeek.setOnClickListener(this);
        mRankLayout.setOnClickListener(this);
    }

    /**
     * Offers a two-item picker: index 0 opens the circle composer and index 1 the honor composer,
     * both under REQUEST_CODE so a successful send refreshes the list.
     */
    private void sendCircle() {
        List<String> selectItems = new ArrayList<>();
        selectItems.add("发班圈");
        selectItems.add("发荣誉");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos) {
                    case 0:
                        //发班圈
                        IntentUtil.newIntentForResult(NewCircleBaseActivity.this, SendCircleActivity.class, REQUEST_CODE);
                        break;
                    case 1:
                        //发荣誉
                        IntentUtil.newIntentForResult(NewCircleBaseActivity.this, SendHonorActivity.class, REQUEST_CODE);
                        break;
                }
            }
        }, selectItems);
    }

    /**
     * Any child screen started with REQUEST_CODE that returns RESULT_OK (a composer or the detail
     * screen) triggers a fresh first-page load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Runs on the main thread because it touches the refresh layout. A deleted topic anywhere
     * leads to a full reload instead of removing a single row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleDeleteEvent event) {
        mRefreshLayout.autoRefresh();
    }

    /**
     * onStart runs each time the activity becomes visible, but onDestroy unregisters only once;
     * the isRegistered check keeps repeated starts from registering twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Builds the adapter over mTopicV2s with the circle item layout. convert binds one TopicV2
     * into a holder. The position it receives is captured by the click listeners and sent to the
     * detail screen as TOPIC_POS, and to the delete flow as the index deleteSuccess removes.
     */
    private void initAdapter() {
        mAdapter = new BaseRecyclerAdapter<TopicV2>(this, mTopicV2s, R.layout.layout_item_circle) {
            @Override
            public void convert(BaseRecyclerHolder holder, final TopicV2 item, final int position, boolean isScrolling) {
                //具体的每一行
                //主题
                holder.setViewOnClickListener(R.id.circle_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every tap that opens the detail screen sends the topic id, its position,
                        // its topicType and TOPIC_SHOW_INPUT. TOPIC_SHOW_INPUT is false here and
                        // true only from the comment button.
                        Intent intent = new Intent(NewCircleBaseActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                //文字内容
                holder.setViewOnClickListener(R.id.circle_item_content_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCircleBaseActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                //内容
                holder.setViewOnClickListener(R.id.circle_item_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCircleBaseActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                // These views are captured as finals so the long-press dialogs read each view's
                // text when the copy item is picked, not when the row is bound.
                final ImageView view = (ImageView) holder.getView(R.id.honor_icon);
                final TextView contentTv = (TextView) holder.getView(R.id.circle_item_content_text);
                final MixtureTextView mixtureTv = (MixtureTextView) holder.getView(R.id.circle_item_content);
                // A long press on the plain-text body opens a one-item dialog. Picking it puts the
                // current text of contentTv on the clipboard as plain text labelled "text"; the
                // listener ignores the picked index.
                holder.setViewLongClickListener(R.id.circle_item_content_text, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> selectItems = new ArrayList<>();
                        selectItems.add(ResourceHelper.getString(R.string.copy));
                        SelectDialog selectDialog = new SelectDialog(NewCircleBaseActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                ClipData myClip;
                                myClip = ClipData.newPlainText("text", contentTv.getText().toString());
                                myClipboard.setPrimaryClip(myClip);
                            }
                        }, selectItems);
                        selectDialog.show();
                        // Returning true consumes the long press so no click follows the copy
                        // dialog.
                        return true;
                    }
                });
                // Same copy flow for the MixtureTextView body, used by notice and homework topics,
                // copying mixtureTv.getText().
                holder.setViewLongClickListener(R.id.circle_item_content, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> selectItems = new ArrayList<>();
                        selectItems.add(ResourceHelper.getString(R.string.copy));
                        SelectDialog selectDialog = new SelectDialog(NewCircleBaseActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                ClipData myClip;
                                myClip = ClipData.newPlainText("text", mixtureTv.getText());
                                myClipboard.setPrimaryClip(myClip);
                            }
                        }, selectItems);
                        selectDialog.show();
                        return true;
                    }
                });
                // The honor icon is loaded only for a non-empty URL, and hidden otherwise so a
                // recycled row cannot show another topic's icon.
                if (!TextUtils.isEmpty(item.honorIconUrl)) {
                    view.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(item.honorIconUrl, view);
                } else {
                    view.setVisibility(View.GONE);
                }

                LogUtils.a("AttachLayout", "content：" + item.content);
                // Topic types 1 and 2 show the MixtureTextView with a view-count icon and a
                // colored flag. Type 1 gets a red notice flag. Type 2 gets a blue flag whose name
                // is subjectTitle followed by the homework string. Every other type shows the like
                // icon and UBB-converted text in the plain TextView.
                if (item.topicType == 1 || item.topicType == 2) {
                    //内容布局
                    holder.setViewVisible(R.id.circle_item_content, View.VISIBLE);
                    holder.setViewVisible(R.id.circle_item_content_text, View.GONE);

                    holder.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_view));
                    holder.setMixtureText(R.id.circle_item_content, item.content);
                    //标签
                    if (item.topicType == 1) {
                        holder.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_comment));
                        holder.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_red_5));
                        holder.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_notice));
                        holder.setText(R.id.circle_item_flag_name, getResourceString(R.string.notice));
                    } else {
                        holder.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_homeworkfinished));
                        holder.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_blue_5));
                        holder.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_homework));
                        holder.setText(R.id.circle_item_flag_name, item.subjectTitle + getResourceString(R.string.homework));
                    }
                } else {
                    //内容布局
                    holder.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_likes));
                    holder.setViewVisible(R.id.circle_item_content, View.GONE);
                    holder.setViewVisible(R.id.circle_item_content_text, View.VISIBLE);
                    holder.setTextMovementMethod(R.id.circle_item_content_text);
                    // Converts the UBB markup in item.content to display text with the arguments
                    // true and 140 before putting it in the plain body.
                    holder.setText(R.id.circle_item_content_text, Ubb.fromUbb(item.content, true, 140));
                }

                //头像
                if (item.author.icon != null) {
                    holder.setAvatarByUrl(R.id.circle_item_avatar, item.author.icon);
                }

                //名字
                holder.setText(R.id.circle_item_name, item.author.userName);
                //时间
                holder.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(item.createTs));

                // Records this row's attach view in the activity field used by resetAudio.
                attachLayout = (AttachLayout) holder.getView(R.id.circle_item_attach);
                holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                //附件，图片或者音频
                if (item.getAttach() == null) {
                    holder.setViewVisible(R.id.circle_item_attach, View.GONE);
                } else {
                    holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                    holder.setAttach(R.id.circle_item_attach, NewCircleBaseActivity.this, item.getAttach());
                }
                //点赞加评论
                holder.setText(R.id.circle_item_comment_num, "" + item.commentCount);
                holder.setText(R.id.circle_item_like_num, "" + item.praiseCount);

                // The like icon and count are red when the current user has praised the topic and
                // light gray otherwise. praiseTopicSuccess flips the same two colors after a like
                // toggle.
                if (item.isIPraised) {
                    holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red));
                    holder.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red));
                } else {
                    holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light));
                    holder.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light));
                }

                //点赞
                holder.setViewOnClickListener(R.id.circle_item_like, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.praiseTopic(item, holder);
                    }
                });
                //评论
                holder.setViewOnClickListener(R.id.circle_item_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCircleBaseActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", true);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                //其他操作
                holder.setViewOnClickListener(R.id.circle_item_other, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetAudio();
                        showOthers(item.id, position);
                    }
                });
                // Opens the author's home page, passing the author's uid as EXTRA_DATA_UID.
                holder.setViewOnClickListener(R.id.circle_item_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCircleBaseActivity.this, MyHomePageActivity.class);
                        intent.putExtra("EXTRA_DATA_UID", item.author.uid);
                        startActivity(intent);
                    }
                });

                // Only the author of a topic sees the delete menu.
                if (item.author.uid == AppService.getInstance().getCurrentUser().uid) {
                    holder.setViewVisible(R.id.circle_item_other, View.VISIBLE);
                } else {
                    holder.setViewVisible(R.id.circle_item_other, View.GONE);
                }
                // The divider is shown for positions below the current list size and hidden
                // otherwise.
                if (position < mTopicV2s.size()) {
                    holder.setViewVisible(R.id.circle_item_decoration, View.VISIBLE);
                } else {
                    holder.setViewVisible(R.id.circle_item_decoration, View.GONE);
                }
            }
        };
    }

    /**
     * Offers a menu whose only item, index 0, leads to the delete confirmation for the given topic
     * and list position.
     */
    private void showOthers(final long topicId, final int pos) {
        List<String> selectItems = new ArrayList<>();
        selectItems.add("删除");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                switch (which) {
                    case 0:
                        showDeleteDialog(topicId, pos);
                        break;
                }
            }
        }, selectItems);
    }

    /**
     * Builds the picker every time, but shows it only while canUpdateUI() allows UI work.
     */
    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> items) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, items);
        if (canUpdateUI()) {
            dialog.show();
        }
    }

    /**
     * Confirming asks the presenter to delete the topic, passing both the id and the list index;
     * on success the presenter calls deleteSuccess with that index. Cancel just closes the dialog.
     */
    private void showDeleteDialog(final long topicId, final int position) {
        new com.welnoto.ischool.view.AlertDialog(this)
                .builder().setTitle("警告")
                .setMsg("确定删除这条班圈内容吗？").setPositiveButton("确认删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteTopic(topicId, position);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Asks for the next page with the refresh flag false, using the same group, type and isMy as
     * the last refresh so paging keeps the same filter; the trailing arguments are always 1 and 0
     * here.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        mPresenter.loadTopicList(false, mGroupId, mCircleType, isMy, 1, 0);
    }

    /**
     * Asks for the first page with the refresh flag true; the presenter then answers through
     * setTopicInfo, setNoData or getDataError.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        mPresenter.loadTopicList(true, mGroupId, mCircleType, isMy, 1, 0);
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void showSwipeLoading() {
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    /**
     * Stops the refresh spinner and shows the error state. The custom retry text is set only when
     * a network connection exists; without one the empty view keeps its own error text.
     */
    @Override
    public void getDataError() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
        if (NetWorkUtil.isNetworkConnected(this)) {
            mEmptyView.setErrorText("未知错误，请重试！");
        }
    }

    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Clears the list as well as showing the empty state, so rows from the previous filter do not
     * stay visible, for example after switching to "mine" when the user has posted nothing.
     */
    @Override
    public void setNoData() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mTopicV2s.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list and redraws every row. The empty view is hidden only for a non-empty
     * page; an empty list leaves it in its current state.
     */
    @Override
    public void setTopicInfo(List<TopicV2> topicInfos) {
        if (topicInfos.size() > 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        }

        mTopicV2s.clear();
        mTopicV2s.addAll(topicInfos);
        mAdapter.notifyDataSetChanged();
    }

    //加载更多时调用
    @Override
    public void addTopicInfo(List<TopicV2> topicInfos) {
        // The new items occupy indices start through start + size - 1 of the data list; for
        // example 20 existing topics plus 10 new ones insert rows 20 to 29, one later with a header.
        int start = mTopicV2s.size();
        mTopicV2s.addAll(topicInfos);
        // Shifts the insert position by one when a header occupies adapter position 0.
        mAdapter.notifyItemRangeInserted(showHeader ? start + 1 : start, topicInfos.size());
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    /**
     * Removes the topic at data index pos and converts pos to an adapter position. With a header,
     * deleting index 3 removes adapter row 4. The range-changed call rebinds the rows after it, so
     * their listeners pick up the shifted positions captured in convert. When the last topic goes,
     * the empty state is shown.
     */
    @Override
    public void deleteSuccess(int pos) {
        mTopicV2s.remove(pos);
        if (showHeader) {
            pos++;
        }
        mAdapter.notifyItemRemoved(pos);
        mAdapter.notifyItemRangeChanged(pos, mTopicV2s.size());

        if (mTopicV2s.size() == 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        }
    }

    /**
     * Branches on the praise state from before the toggle. A praised topic with 5 likes turns gray
     * and shows 4; an unpraised one with 5 turns red and shows 6. The flag is flipped only after
     * the branch, so the branch must stay first.
     */
    @Override
    public void praiseTopicSuccess(TopicV2 topic, BaseRecyclerHolder holder) {
        if (topic.isIPraised) {
            //取消点赞
            holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                    .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
                    .setText(R.id.circle_item_like_num, "" + (--topic.praiseCount));
        } else {
            holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                    .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
                    .setText(R.id.circle_item_like_num, "" + (++topic.praiseCount));
        }
        topic.isIPraised = !topic.isIPraised;
    }

    /**
     * Colors the date line yellow and fills both counters using Locale.CHINA for the number
     * format. The date text itself is written by the signIn callback, not here.
     */
    @Override
    public void showSignInData(SigninInfo info) {
        //设置颜色
        textDate.setTextColor(getResourceColor(R.color.yellow));
        textTotal.setText(String.format(Locale.CHINA, "总签到%d次", info.totalSigninCount));
        textWeek.setText(String.format(Locale.CHINA, "本月签到%d次", info.monthSigninCount));
    }

    /**
     * Unsubscribes the presenter and drops the reference before the activity is destroyed, and
     * unregisters from EventBus to balance the registration in onStart.
     */
    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_new_circle_base;
    }

    /**
     * The header toggles swap the two background images, store the filter in isMy (0 all, 1 mine)
     * and reload from the first page. The three statistic views in the sign-in dialog open the
     * sign-in list and dismiss the dialog; the exit icon only dismisses it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_head_all:
                mTopicHeaderAll.setBackgroundResource(R.mipmap.all_topic_select);
                mTopicHeaderMine.setBackgroundResource(R.mipmap.my_topic);
                isMy = 0;
                mRefreshLayout.autoRefresh();
                break;
            case R.id.topic_head_mine:
                mTopicHeaderAll.setBackgroundResource(R.mipmap.all_topic);
                mTopicHeaderMine.setBackgroundResource(R.mipmap.my_topic_select);
                isMy = 1;
                mRefreshLayout.autoRefresh();
                break;
            case R.id.dialog_total:
            case R.id.dialog_week:
            case R.id.dialog_rank:
                IntentUtil.newIntent(this, SignInListActivity.class);
                if (mDialog != null)
                    mDialog.dismiss();
                break;
            case R.id.dialog_exit:
                if (mDialog != null)
                    mDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Intent extra key holding the circle type, read in beforeInit only when no CommandArgument
     * was passed.
     */
    public static final String CIRCLE_TYPE = "com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity.CIRCLE_TYPE";
}
