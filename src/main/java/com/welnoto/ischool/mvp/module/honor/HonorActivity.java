/*
 * Shows a class's topic feed of one type as a pull-to-refresh list, and lets the user post new
 * items, open details, like, copy text, delete their own posts and, for type 12, sign in. The
 * activity is the view side of NewCirclePresenter: refresh and load-more call loadTopicList, and
 * the presenter answers through the contract callbacks (setTopicInfo, addTopicInfo, deleteSuccess,
 * praiseTopicSuccess and others), which edit the shared mTopicV2s list and notify mAdapter.
 * Screens started with REQUEST_CODE and CircleDeleteEvent posts on EventBus both trigger a full
 * refresh. The optional homework header shifts every adapter position by one, and showHeader
 * tracks that.
 */
package com.welnoto.ischool.mvp.module.honor;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.welnoto.ischool.mvp.module.circle.NewCircleContract;
import com.welnoto.ischool.mvp.module.circle.NewCirclePresenter;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.NewTitleView;
import com.welnoto.ischool.view.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HonorActivity extends ActivityBase
        implements OnRefreshListener, OnLoadMoreListener, NewCircleContract.View, View.OnClickListener {

    /**
     * Intent extra key read in beforeInit when no command_argument is present; its int value picks
     * the feed type.
     */
    public static final String CIRCLE_TYPE = "com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity.CIRCLE_TYPE";
    /**
     * One request code shared by every screen started for a result here; onActivityResult
     * refreshes the list when any of them returns RESULT_OK.
     */
    public static final int REQUEST_CODE = 1024;

    /**
     * Id of the last selected class, set in init and passed to every loadTopicList call.
     */
    private long mGroupId;
    @BindView(R.id.titleView)
    NewTitleView mTitleView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;


    /**
     * Built in initAdapter over mTopicV2s, so every edit to that list must be followed by a notify
     * call on this adapter.
     */
    private BaseRecyclerAdapter<TopicV2> mAdapter;
    /**
     * Shared data list: setTopicInfo replaces its contents, addTopicInfo appends, deleteSuccess
     * removes one item and setNoData clears it.
     */
    private List<TopicV2> mTopicV2s;
    /**
     * True only when the homework header row was added; adapter notifications then add 1 to data
     * indexes because the header row comes first.
     */
    private boolean showHeader = false;
    private NewCirclePresenter mPresenter;
    /**
     * System clipboard used by the long-press copy actions on item text.
     */
    private ClipboardManager myClipboard;
    /**
     * List filter passed to loadTopicList: 0 by default and after choosing the All tab, 1 after
     * choosing the Mine tab.
     */
    private int isMy;
    private LinearLayout mHomeworkHeaderAll;
    private LinearLayout mHomeworkHeaderMine;


    /**
     * Feed type from beforeInit; sendTopic maps 0, 1, 2 and 12 to different actions, and 1 also
     * adds the homework header for non-parent builds.
     */
    private int mCircleType;

    /**
     * Sign-in dialog, created on the first showDialog() call and reused on later calls.
     */
    private AlertDialog mDialog;
    /**
     * Sign-in dialog content, inflated once in initDialogView; the TextViews below live inside it,
     * so signIn and showSignInData can update them whether or not the dialog is showing.
     */
    private View dialogView;
    private TextView textSign;
    private TextView textTotal;
    private TextView textWeek;
    private RelativeLayout mRankLayout;


    @Override
    protected void beforeInit() {
        super.beforeInit();
        CommandArgument args = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (args != null) {
            mCircleType = args.getArg("type", 0);
        } else {
            mCircleType = getIntent().getIntExtra(CIRCLE_TYPE, 0);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_honor;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTopicV2s = new ArrayList<>();
        // The dialog views are inflated first so that textSign, textTotal and textWeek exist
        // before any sign-in callback can touch them.
        initDialogView();
        mPresenter = new NewCirclePresenter(this);

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Without a selected class there is no group id to load, so the activity warns and
        // finishes; the return skips all view setup, leaving the list and refresh layout unwired.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group == null) {
            ToastyUtil.showWarning("请先选择好班级！");
            finish();
            return;
        }
        mGroupId = group.gid;

        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(getResourceString(R.string.moral_eduction_eva));

        // Non-parent builds get two title buttons, post and statistics; parent builds get only the
        // statistics button.
        if (!ProjectVersion.isParent()) {
            initTitleRight();
        } else if (ProjectVersion.isParent()) {
            initTitleRightForParent();
        }

        // The adapter has to exist before it is set on the RecyclerView and before
        // addHomeworkHeader attaches the header to it.
        initAdapter();
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(R.color.blue); //设置主题颜色
        mRefreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        // Starts the first load; the refresh listener then calls loadTopicList with true as first
        // argument.
        mRefreshLayout.autoRefresh();

        // 作业类型且非家长端时显示“全部/我的”切换头部
        if (mCircleType == 1 && !ProjectVersion.isParent()) {
            addHomeworkHeader();
            // showHeader must match whether the header was really added, since addTopicInfo and
            // deleteSuccess offset positions by it.
            showHeader = true;
        }
    }

    /**
     * Inflates the All/Mine switch with the RecyclerView as parent for layout params but without
     * attaching it, then gives it to the adapter as header; both tabs route to this activity's
     * onClick.
     */
    private void addHomeworkHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_topic_header, mRecyclerView, false);
        mHomeworkHeaderAll = (LinearLayout) headerView.findViewById(R.id.topic_head_all);
        mHomeworkHeaderMine = (LinearLayout) headerView.findViewById(R.id.topic_head_mine);
        mHomeworkHeaderAll.setOnClickListener(this);
        mHomeworkHeaderMine.setOnClickListener(this);
        mAdapter.setHeaderView(headerView);
    }

    private void initTitleRight() {
        mTitleView.setRightIntoButtonText(getResourceString(R.string.icon_averaging));
        mTitleView.setRightButtonText(getResourceString(R.string.icon_main_send));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTopic();
            }
        });
        mTitleView.setRightButtonIntoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toEductionH5();
            }
        });
    }

    private void initTitleRightForParent() {
        mTitleView.setRightButtonText(getResourceString(R.string.icon_averaging));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toEductionH5();
            }
        });
    }

    /**
     * Opens the moral-education statistics web page through the scheme parser, passing a page
     * title in the map; Tools.getWebViewUrl turns the path into the full page address.
     */
    private void toEductionH5() {
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("title", "德育数据统计");
        SchemeParserManager.showScheme(HonorActivity.this, Tools.getWebViewUrl("/webview/webview_login/moralEducation/index/moralEducation?page=list"), objectHashMap);
    }

    private void sendTopic() {
        // Each posting screen is started for a result so a successful post refreshes the list;
        // type 12 instead signs in and opens the sign-in dialog, and any other type does nothing.
        switch (mCircleType) {
            case 0:
                IntentUtil.newIntentForResult(this, SendHonorActivity.class, REQUEST_CODE);
                break;
            case 1:
                IntentUtil.newIntentForResult(this, SendHomeworkActivity.class, REQUEST_CODE);
                break;
            case 2:
                IntentUtil.newIntentForResult(this, SendNoticeActivity.class, REQUEST_CODE);
                break;
            case 12:
                signIn();
                showDialog();
                break;
            default:
                break;
        }
    }

    private void signIn() {
        // Calls the sign-in service: resultCode 0 shows the success text and refreshes the list,
        // while a null result or any other code shows the already-signed text in gray. An error
        // only shows a toast with the exception message.
        AppService.getInstance().userSigninAsync(0, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError("与服务器交互失败:" + info.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result != null && result.resultCode == 0) {
                    textSign.setText("今日签到成功");
                    if (mRecyclerView != null) {
                        mRefreshLayout.autoRefresh();
                    }
                } else {
                    textSign.setText("今日已签到");
                    textSign.setTextColor(getResourceColor(R.color.gray_dark));
                }
            }
        });
    }


    private void showDialog() {
        // Later calls just show the existing dialog again, so sign-in totals are requested only on
        // the first call.
        if (mDialog != null) {
            mDialog.show();
            return;
        }
        // The content view is set on the window after show(), which swaps the default AlertDialog
        // layout for dialogView, sized to wrap its content and centered.
        mDialog = new AlertDialog.Builder(this, R.style.ActionSheetDialogStyle).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        // With no window the method stops before setting content and before asking for sign-in
        // data.
        if (null == window) {
            return;
        }

        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.CENTER);

        // Asks the presenter for sign-in totals; the reply is written into the dialog by
        // showSignInData.
        mPresenter.loadSignInData();
    }

    private void initDialogView() {
        // Inflated without a parent because it later becomes the dialog window's content.
        dialogView = getLayoutInflater().inflate(R.layout.dialog_sign_in, null, false);
        IconTextView textExit = (IconTextView) dialogView.findViewById(R.id.dialog_exit);
        textSign = (TextView) dialogView.findViewById(R.id.dialog_return);
        textTotal = (TextView) dialogView.findViewById(R.id.dialog_total);
        textWeek = (TextView) dialogView.findViewById(R.id.dialog_week);
        mRankLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_rank);

        // All four views go to the activity's onClick, which either dismisses the dialog or opens
        // the sign-in list and then dismisses it.
        textExit.setOnClickListener(this);
        textTotal.setOnClickListener(this);
        textWeek.setOnClickListener(this);
        mRankLayout.setOnClickListener(this);
    }

    private void sendCircle() {
        List<String> list = new ArrayList<>();
        list.add("发班圈");
        list.add("发荣誉");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                switch (which) {
                    case 0:
                        IntentUtil.newIntentForResult(HonorActivity.this, SendCircleActivity.class, REQUEST_CODE);
                        break;
                    case 1:
                        IntentUtil.newIntentForResult(HonorActivity.this, SendHonorActivity.class, REQUEST_CODE);
                        break;
                }
            }
        }, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    mRefreshLayout.autoRefresh();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleDeleteEvent circleDeleteEvent) {
        //删除圈子成功后
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the check keeps a second
        // register call from happening; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //初始化适配器
    private void initAdapter() {
        // Binds each TopicV2 into a layout_item_circle row; because holders are recycled, each
        // view whose state varies by item is set in both branches of its check.
        mAdapter = new BaseRecyclerAdapter<TopicV2>(this, mTopicV2s, R.layout.layout_item_circle) {
            @Override
            public void convert(final BaseRecyclerHolder holder, final TopicV2 item, final int position, boolean isScrolling) {
                // Tapping the row, its plain text or its mixed text opens the detail screen with
                // input hidden and 5 under both type keys; the result comes back through
                // onActivityResult.
                holder.setViewOnClickListener(R.id.circle_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HonorActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                holder.setViewOnClickListener(R.id.circle_item_content_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HonorActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                holder.setViewOnClickListener(R.id.circle_item_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HonorActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                // Looked up here so the long-press copy listeners can read whichever text view the
                // item uses.
                ImageView iconView=(ImageView) holder.getView(R.id.honor_icon);
                final TextView contentTv=(TextView) holder.getView(R.id.circle_item_content_text);
                final MixtureTextView mixtureTv=(MixtureTextView) holder.getView(R.id.circle_item_content);
                // Copies what the plain text view shows, which is the output of Ubb.fromUbb rather
                // than the raw item.content.
                holder.setViewLongClickListener(R.id.circle_item_content_text, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> list = new ArrayList<>();
                        list.add(ResourceHelper.getString(R.string.copy));
                        SelectDialog sD = new SelectDialog(HonorActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                                // 将文本内容放到系统剪贴板里。
                                ClipData clipdata = ClipData.newPlainText("text",contentTv.getText().toString());
                                myClipboard.setPrimaryClip(clipdata);
                            }
                        }, list);
                        sD.show();
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });

                // The mixed view's text is copied instead for items bound with the notice or
                // homework layout.
                holder.setViewLongClickListener(R.id.circle_item_content, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> list = new ArrayList<>();
                        list.add(ResourceHelper.getString(R.string.copy));
                        SelectDialog sD = new SelectDialog(HonorActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                                // 将文本内容放到系统剪贴板里。
                                ClipData clipdata = ClipData.newPlainText("text",mixtureTv.getText());
                                myClipboard.setPrimaryClip(clipdata);
                            }
                        }, list);
                        sD.show();
                        return true;
                    }
                });



                // The honor badge is shown only when the item has an icon address; otherwise it is
                // hidden so a recycled row does not keep another item's icon.
                if(!TextUtils.isEmpty(item.honorIconUrl)){
                    iconView.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(item.honorIconUrl,iconView);
                }else{
                    iconView.setVisibility(View.GONE);
                }

                LogUtils.a("AttachLayout","content："+item.content);
                // topicType 1 为通知，2 为作业
                if (item.topicType != 1 && item.topicType != 2) {
                    // Other topic types use the plain text view with a likes icon, and the content
                    // is rendered by Ubb.fromUbb with arguments true and 140.
                    holder.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_likes));
                    holder.setViewVisible(R.id.circle_item_content, View.GONE);
                    holder.setViewVisible(R.id.circle_item_content_text, View.VISIBLE);
                    holder.setTextMovementMethod(R.id.circle_item_content_text);
                    holder.setText(R.id.circle_item_content_text, Ubb.fromUbb(item.content, true, 140));
                } else if (item.topicType == 1 || item.topicType == 2) {
                    // Notices and homework use the mixed view, and the like slot shows a views
                    // icon instead of a likes icon.
                    holder.setViewVisible(R.id.circle_item_content, View.VISIBLE);
                    holder.setViewVisible(R.id.circle_item_content_text, View.GONE);
                    holder.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_view));
                    holder.setMixtureText(R.id.circle_item_content, item.content);

                    // Notices get a red flag and a comment icon; homework gets a blue flag whose
                    // label is the subject title followed by the homework string, so a subject
                    // title of 数学 puts 数学 in front of it.
                    if (item.topicType == 1) {
                        holder.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_comment));
                        holder.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_red_5));
                        holder.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_notice));
                        holder.setText(R.id.circle_item_flag_name, getResourceString(R.string.notice));
                    } else {
                        holder.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_homeworkfinished));
                        holder.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_blue_5));
                        holder.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_homework));

                        holder.setText(R.id.circle_item_flag_name, item.subjectTitle+getResourceString(R.string.homework));
                    }
                }

                if (item.author.icon != null) {
                    holder.setAvatarByUrl(R.id.circle_item_avatar, item.author.icon);
                }
                holder.setText(R.id.circle_item_name, item.author.userName);
                // Creation time is turned into display text from createTs by
                // TimeUtils.millis2StringIschool.
                holder.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(item.createTs));

                holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                // The attachment area is shown only when getAttach() returns an attachment, which
                // setAttach then fills.
                if (item.getAttach() == null) {
                    holder.setViewVisible(R.id.circle_item_attach, View.GONE);
                } else {
                    holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                    holder.setAttach(R.id.circle_item_attach, HonorActivity.this, item.getAttach());
                }
                // Counts become text by concatenation with an empty string.
                holder.setText(R.id.circle_item_comment_num, "" + item.commentCount);
                holder.setText(R.id.circle_item_like_num, "" + item.praiseCount);

                // Red marks an item the current user has liked; praiseTopicSuccess recolors the
                // row after a like call succeeds.
                if (item.isIPraised) {
                    holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red));
                    holder.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red));
                } else {
                    holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light));
                    holder.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light));
                }

                holder.setViewOnClickListener(R.id.circle_item_like, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder is passed along so praiseTopicSuccess can recolor and recount
                        // this row without a rebind.
                        mPresenter.praiseTopic(item, holder);
                    }
                });

                holder.setViewOnClickListener(R.id.circle_item_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment button opens the same detail screen with input shown and the
                        // item's own topicType, unlike the row taps that pass 5.
                        Intent intent = new Intent(HonorActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", true);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                holder.setViewOnClickListener(R.id.circle_item_other, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the menu whose only entry leads to deletion of this post.
                        showOthers(item.id, position);
                    }
                });


                holder.setViewOnClickListener(R.id.circle_item_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An avatar tap opens the author's home page, keyed by uid.
                        Intent intent=new Intent(HonorActivity.this, MyHomePageActivity.class);
                        intent.putExtra("EXTRA_DATA_UID",item.author.uid);
                        startActivity(intent);
                    }
                });
                // The more button, and so deletion, is visible only on posts whose author uid
                // equals the current user's uid.
                if (item.author.uid == AppService.getInstance().getCurrentUser().uid) {
                    holder.setViewVisible(R.id.circle_item_other, View.VISIBLE);
                } else {
                    holder.setViewVisible(R.id.circle_item_other, View.GONE);
                }

                if (position < mTopicV2s.size()) {
                    holder.setViewVisible(R.id.circle_item_decoration, View.VISIBLE);
                } else {
                    holder.setViewVisible(R.id.circle_item_decoration, View.GONE);
                }
            }
        };
    }

    /**
     * Offers a one-entry menu; choosing index 0 opens a confirmation dialog before anything is
     * deleted.
     */
    private void showOthers(final long topicId, final int pos) {
        List<String> list = new ArrayList<>();
        list.add("删除");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (which == 0) {
                    showDeleteDialog(topicId, pos);
                }
            }
        }, list);
    }


    /**
     * Builds a SelectDialog but shows it only when canUpdateUI() returns true.
     */
    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog sD = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, list);
        if (canUpdateUI()) {
            sD.show();
        }
    }

    private void showDeleteDialog(final long topicId, final int position) {
        // The delete request goes to the presenter only on confirm, with the topic id and the
        // position that convert received; cancel does nothing.
        new com.welnoto.ischool.view.AlertDialog(this).builder()
                .setTitle("警告")
                .setMsg("确定删除这条班圈内容吗？")
                .setPositiveButton("确认删除", new View.OnClickListener() {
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

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Load-more passes false as first argument and refresh passes true; both use the same
        // group, type and isMy, so setting isMy before autoRefresh changes what the next load
        // returns.
        mPresenter.loadTopicList(false, mGroupId, mCircleType, isMy, 1, 1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        mPresenter.loadTopicList(true, mGroupId, mCircleType, isMy, 1, 1);
    }

    @Override
    public void showError(String msgInfo) {
        ToastyUtil.showError(msgInfo);
    }

    @Override
    public void showSwipeLoading() {
        // Starts the refresh animation, which leads into onRefresh and another loadTopicList call.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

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
        // Ends load-more and marks the footer as having no further pages.
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void setNoData() {
        // Clears the list as well, so a load that finds nothing drops rows left from an earlier
        // load.
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mTopicV2s.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTopicInfo(List<TopicV2> topicV2s) {
        if (topicV2s.size() > 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
        mTopicV2s.clear();
        mTopicV2s.addAll(topicV2s);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addTopicInfo(List<TopicV2> topicV2s) {
        // The start index is read before addAll, so it points at the first appended item. For
        // example, with 10 items already shown and 5 loaded, rows 10 to 14 are inserted, one later
        // with the header.
        int start = mTopicV2s.size();
        mTopicV2s.addAll(topicV2s);
        mAdapter.notifyItemRangeInserted(showHeader ? start + 1 : start, topicV2s.size());
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void deleteSuccess(int pos) {
        mTopicV2s.remove(pos);
        if (showHeader) {
            pos += 1;
        }
        mAdapter.notifyItemRemoved(pos);
        mAdapter.notifyItemRangeChanged(pos, mTopicV2s.size());
        // Once the last item is gone the empty state is shown.
        if (mTopicV2s.size() == 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        }
    }

    @Override
    public void praiseTopicSuccess(TopicV2 topicV2, BaseRecyclerHolder holder) {
        if (topicV2.isIPraised) {
            holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                    .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
                    .setText(R.id.circle_item_like_num, "" + (--topicV2.praiseCount));
        } else {
            holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                    .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
                    .setText(R.id.circle_item_like_num, "" + (++topicV2.praiseCount));
        }
        topicV2.isIPraised = !topicV2.isIPraised;
    }


    @Override
    public void showSignInData(SigninInfo info) {
        textSign.setTextColor(getResourceColor(R.color.yellow));
        textTotal.setText(String.format(Locale.CHINA,"总签到%d次",info.totalSigninCount));
        textWeek.setText(String.format(Locale.CHINA,"本月签到%d次",info.monthSigninCount));
    }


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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_head_all:
                mHomeworkHeaderAll.setBackgroundResource(R.mipmap.all_topic_select);
                mHomeworkHeaderMine.setBackgroundResource(R.mipmap.my_topic);
                isMy = 0;
                mRefreshLayout.autoRefresh();
                break;
            case R.id.topic_head_mine:
                mHomeworkHeaderAll.setBackgroundResource(R.mipmap.all_topic);
                mHomeworkHeaderMine.setBackgroundResource(R.mipmap.my_topic_select);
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
        }
    }
}
