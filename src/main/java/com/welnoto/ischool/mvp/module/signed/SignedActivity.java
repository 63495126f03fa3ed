/*
 * Shows a class's sign-in feed and lets the user sign in for the day, acting as the View half of
 * NewCirclePresenter. init reads the last selected class, builds the sign-in dialog and the list
 * adapter over the shared mTopicV2s list, then starts a refresh. The refresh and load-more
 * callbacks ask the presenter for topics, and the presenter answers through the View methods,
 * which replace, append or remove rows in that list before notifying the adapter. The title-bar
 * button posts the sign-in request and opens a dialog whose counts arrive through showSignInData.
 * Returning from any screen started with REQUEST_CODE, or a CircleDeleteEvent on the EventBus,
 * reloads the list.
 */
package com.welnoto.ischool.mvp.module.signed;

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
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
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
 * Implements both refresh-layout listeners for paging, the presenter's View contract, and one
 * click listener shared by the sign-in dialog buttons and the homework header tabs.
 */
public class SignedActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener, NewCircleContract.View, View.OnClickListener {

    /**
     * 请求码
     */
    public static final int REQUEST_CODE = 1024;
    public static final String CIRCLE_TYPE =
            "com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity.CIRCLE_TYPE";

    /**
     * Binds rows straight from mTopicV2s, which is why the View callbacks below change that list
     * in place and then notify the adapter.
     */
    private BaseRecyclerAdapter<TopicV2> mAdapter;
    private List<TopicV2> mTopicV2s;
    private NewCirclePresenter mPresenter;
    /**
     * Picks which topic list the presenter loads and what the title-bar button does in sendTopic;
     * 12 is the sign-in case.
     */
    private int mCircleType;
    /**
     * Class id from the last selected group; it is sent with every topic request.
     */
    private long mGroupId;
    private AlertDialog mDialog;
    /**
     * True only once the homework header is attached; adapter positions are then one higher than
     * list indexes, so addTopicInfo and deleteSuccess add one when it is set.
     */
    private boolean showHeader = false;
    private LinearLayout mHomeworkHeaderAll;
    private LinearLayout mHomeworkHeaderMine;
    /**
     * Filter sent to the presenter: 0 for all topics, 1 for the user's own. It starts at 0, and
     * the header tabs change it.
     */
    private int isMy;


    /**
     * These views live inside dialogView, not the activity layout, so they exist only after
     * initDialogView has run.
     */
    private TextView textSign, textTotal, textWeek;
    private RelativeLayout mRankLayout;
    /**
     * Inflated once and reused as the content of mDialog every time it is shown.
     */
    private View dialogView;
    /**
     * Used by the long-press copy menus in the list rows.
     */
    private ClipboardManager myClipboard;
    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_new_circle_base;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Both branches set the sign-in type, so the command argument extra has no effect on which
        // list is loaded.
        Intent intent = getIntent();
        CommandArgument cmdArg = (CommandArgument) intent.getSerializableExtra("command_argument");
        if (cmdArg != null) {
            mCircleType = 12;
        } else {
            mCircleType = 12;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTopicV2s = new ArrayList<>();
        // Must run before any sign-in call, because signIn and showSignInData write into the text
        // views this creates.
        initDialogView();
        mPresenter = new NewCirclePresenter(this);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        // With no class chosen there is nothing to load, so the screen warns, closes, and returns
        // before the adapter or refresh layout are set up.
        if (group == null) {
            ToastyUtil.showWarning("请先选择好班级！");
            finish();
            return;
        }
        mGroupId = group.gid;
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(group.nickName);
        // Parent builds get the send button here only when the type is 0. The type-12 check below
        // installs it whatever the build, so parents can reach the sign-in action too.
        if (!ProjectVersion.isParent() || mCircleType == 0) {
            initTitleRight();
        }
        if (mCircleType == 12) {
            initTitleRight();
        }
        // Must come after mTopicV2s is created, since the adapter is built over that list, and
        // before setAdapter and addHomeworkHeader, which both use mAdapter.
        initAdapter();
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(R.color.blue);
        // Blocks touches on the list while a load is running, so rows are not clicked while the
        // data behind them is being replaced.
        mRefreshLayout.setDisableContentWhenLoading(true);
        // Runs the refresh listener (onRefresh in this class), which makes the first page request.
        mRefreshLayout.autoRefresh();

        // The header is added only for type 1 in non-parent builds. showHeader is set together
        // with it so that the position shifts elsewhere stay in step with whether the header row
        // exists.
        if (mCircleType == 1) {
            if (!ProjectVersion.isParent()) {
                addHomeworkHeader();
                showHeader = true;
            }
        }
    }

    /**
     * Inflated against the RecyclerView with attach false so it gets the list's layout params but
     * is added only as the adapter header. Both tabs route to onClick in this class.
     */
    private void addHomeworkHeader() {
        View header = LayoutInflater.from(this)
                .inflate(R.layout.layout_topic_header, mRecyclerView, false);
        mHomeworkHeaderAll = (LinearLayout) header.findViewById(R.id.topic_head_all);
        mHomeworkHeaderMine = (LinearLayout) header.findViewById(R.id.topic_head_mine);
        mHomeworkHeaderAll.setOnClickListener(this);
        mHomeworkHeaderMine.setOnClickListener(this);
        mAdapter.setHeaderView(header);
    }

    private void initTitleRight() {
        mTitleView.setRightButtonText(getResourceString(R.string.icon_main_send));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTopic();
            }
        });
    }

    /**
     * Types 0 to 2 open a compose screen with REQUEST_CODE, so a successful post refreshes the
     * list on return. Type 12 posts the sign-in right away and shows the stats dialog, whose label
     * signIn's callback later updates.
     */
    private void sendTopic() {
        switch (mCircleType) {
            case 0:
                IntentUtil.newIntentForResult(SignedActivity.this, SendCircleActivity.class, REQUEST_CODE);
                break;
            case 1:
                IntentUtil.newIntentForResult(SignedActivity.this, SendHomeworkActivity.class, REQUEST_CODE);
                break;
            case 2:
                IntentUtil.newIntentForResult(SignedActivity.this, SendNoticeActivity.class, REQUEST_CODE);
                break;
            case 12:
                signIn();
                showDialog();
                break;
        }
    }

    /**
     * The first argument 0 is passed to the service as is. A null result or any non-zero
     * resultCode is shown as already signed in with a grey label; only resultCode 0 counts as a
     * new sign-in and reloads the list so the new entry appears.
     */
    private void signIn() {
        AppService.getInstance().userSigninAsync(0, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError("与服务器交互失败:" + info.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult apiResult) {
                if (apiResult == null || apiResult.resultCode != 0) {
                    textSign.setText("今日已签到");
                    textSign.setTextColor(getResourceColor(R.color.gray_dark));
                } else {
                    textSign.setText("今日签到成功");
                    if (mRecyclerView != null) {
                        mRefreshLayout.autoRefresh();
                    }
                }
            }
        });
    }

    /**
     * Later calls only reshow the existing dialog, so loadSignInData runs only when the dialog is
     * first built, and the counts shown afterwards are the ones from that first load.
     */
    private void showDialog() {
        if (mDialog != null) {
            mDialog.show();
            return;
        }
        // show() comes before setting the window content because AlertDialog installs its own
        // layout when first shown; setting dialogView afterwards replaces that layout.
        mDialog = new AlertDialog.Builder(this, R.style.ActionSheetDialogStyle).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        // If there is no window, the dialog stays shown with its default empty content and the
        // sign-in counts are not requested.
        if (window == null) {
            return;
        }
        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.CENTER);
        mPresenter.loadSignInData();
    }

    private void initDialogView() {
        // Inflated with a null parent because it becomes a dialog window's content rather than a
        // child of this layout.
        dialogView = getLayoutInflater().inflate(R.layout.dialog_sign_in, null, false);
        IconTextView exit = (IconTextView) dialogView.findViewById(R.id.dialog_exit);
        exit.setOnClickListener(this);
        textTotal = (TextView) dialogView.findViewById(R.id.dialog_total);
        textWeek = (TextView) dialogView.findViewById(R.id.dialog_week);
        textSign = (TextView) dialogView.findViewById(R.id.dialog_return);
        mRankLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_rank);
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        IntentUtil.newIntentForResult(SignedActivity.this, SendCircleActivity.class, REQUEST_CODE);
                        break;
                    case 1:
                        IntentUtil.newIntentForResult(SignedActivity.this, SendHonorActivity.class, REQUEST_CODE);
                        break;
                }
            }
        }, list);
    }

    /**
     * requestCode must match as well, so results from activities started without REQUEST_CODE,
     * such as the rank list or the home page, do not reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Delivered on the main thread, so autoRefresh can touch the refresh layout directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleDeleteEvent event) {
        mRefreshLayout.autoRefresh();
    }

    /**
     * onStart runs each time the activity becomes visible again, so the isRegistered check keeps
     * it from registering twice. The only unregister is in onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initAdapter() {
        mAdapter = new BaseRecyclerAdapter<TopicV2>(this,
                mTopicV2s, R.layout.layout_item_circle) {
            @Override
            public void convert(final BaseRecyclerHolder holder, final TopicV2 item, final int position, boolean isScrolling) {
                // The whole row, the plain text and the mixed text all open the same detail screen
                // with the input box closed; only the comment button opens it with the input
                // showing.
                holder.setViewOnClickListener(R.id.circle_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SignedActivity.this,
                                CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                holder.setViewOnClickListener(R.id.circle_item_content_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SignedActivity.this,
                                CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                holder.setViewOnClickListener(R.id.circle_item_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SignedActivity.this,
                                CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                final ImageView honorIcon = (ImageView) holder.getView(R.id.honor_icon);
                final TextView contentText = (TextView) holder.getView(R.id.circle_item_content_text);
                final MixtureTextView contentMixText = (MixtureTextView) holder.getView(R.id.circle_item_content);

                holder.setViewLongClickListener(R.id.circle_item_content_text, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> list = new ArrayList<>();
                        list.add(ResourceHelper.getString(R.string.copy));
                        new SelectDialog(SignedActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int flag, long l) {
                                ClipData myClip1 = ClipData.newPlainText("text", contentText.getText().toString());
                                myClipboard.setPrimaryClip(myClip1);
                            }
                        }, list).show();
                        // Returning true consumes the long press, so the ordinary click does not
                        // also fire after the copy menu opens.
                        return true;
                    }
                });

                // Same copy menu as the plain-text view, but it copies the mixed-text view's
                // content, since only one of the two is visible for a given topic type.
                holder.setViewLongClickListener(R.id.circle_item_content, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> list = new ArrayList<>();
                        list.add(ResourceHelper.getString(R.string.copy));
                        new SelectDialog(SignedActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int flag, long l) {
                                ClipData myClip = ClipData.newPlainText("text", contentMixText.getText());
                                myClipboard.setPrimaryClip(myClip);
                            }
                        }, list).show();
                        return true;
                    }
                });

                // The honour badge shows only when the topic has an icon URL; otherwise it is
                // removed from layout so it leaves no gap.
                if (!TextUtils.isEmpty(item.honorIconUrl)) {
                    honorIcon.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(item.honorIconUrl, honorIcon);
                } else {
                    honorIcon.setVisibility(View.GONE);
                }
                LogUtils.a("AttachLayout", "content：" + item.content);
                // Types 1 and 2 use the mixed-text view with a coloured flag and a view-count icon
                // in place of the like icon. Every other type shows Ubb-converted text in the
                // plain view with the like icon.
                if (item.topicType != 1 && item.topicType != 2) {
                    holder.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_likes));
                    holder.setViewVisible(R.id.circle_item_content, View.GONE);
                    holder.setViewVisible(R.id.circle_item_content_text, View.VISIBLE);
                    holder.setTextMovementMethod(R.id.circle_item_content_text);
                    holder.setText(R.id.circle_item_content_text, Ubb.fromUbb(item.content, true, 140));
                } else {
                    holder.setViewVisible(R.id.circle_item_content, View.VISIBLE);
                    holder.setViewVisible(R.id.circle_item_content_text, View.GONE);
                    holder.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_view));
                    holder.setMixtureText(R.id.circle_item_content, item.content);
                    // Type 1 gets the red flag with the notice icon and label; type 2 gets the
                    // blue flag, with the subject title placed before the homework label.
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
                }
                // The avatar is set only when the author has an icon, so a recycled row can keep
                // the previous item's picture.
                if (item.author.icon != null) {
                    holder.setAvatarByUrl(R.id.circle_item_avatar, item.author.icon);
                }
                holder.setText(R.id.circle_item_name, item.author.userName);
                holder.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(item.createTs));
                holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                // Topics without an attachment hide the attachment area; others show it and pass
                // the attachment to the holder to render.
                if (item.getAttach() == null) {
                    holder.setViewVisible(R.id.circle_item_attach, View.GONE);
                } else {
                    holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                    holder.setAttach(R.id.circle_item_attach, SignedActivity.this, item.getAttach());
                }
                holder.setText(R.id.circle_item_comment_num, "" + item.commentCount);
                holder.setText(R.id.circle_item_like_num, "" + item.praiseCount);
                // Red marks a topic the current user has already liked, grey one they have not.
                // praiseTopicSuccess flips the same two views when the like changes.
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
                        // The presenter is given the holder so its callback can recolour this row
                        // without rebinding the whole list.
                        mPresenter.praiseTopic(item, holder);
                    }
                });
                holder.setViewOnClickListener(R.id.circle_item_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SignedActivity.this,
                                CircleDetailActivity.class);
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
                        showOthers(item.id, position);
                    }
                });
                // Opens the author's home page with their uid as a plain startActivity, so
                // returning from it does not reload the list.
                holder.setViewOnClickListener(R.id.circle_item_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SignedActivity.this, MyHomePageActivity.class);
                        intent.putExtra("EXTRA_DATA_UID", item.author.uid);
                        startActivity(intent);
                    }
                });
                // Only the author of a topic gets the extra menu, which offers deletion.
                if (item.author.uid == AppService.getInstance().getCurrentUser().uid){
                    holder.setViewVisible(R.id.circle_item_other, View.VISIBLE);
                } else {
                    holder.setViewVisible(R.id.circle_item_other, View.GONE);
                }
                // The divider shows only when the bound position is below the topic count.
                if (position < (mTopicV2s.size())) {
                    holder.setViewVisible(R.id.circle_item_decoration, View.VISIBLE);
                } else {
                    holder.setViewVisible(R.id.circle_item_decoration, View.GONE);
                }
            }
        };
    }

    /**
     * The menu has one entry, so index 0 is the only choice, and it asks for confirmation before
     * deleting anything.
     */
    private void showOthers(final long topicId, final int pos) {
        List<String> list = new ArrayList<>();
        list.add("删除");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        showDeleteDialog(topicId, pos);
                        break;
                }
            }
        }, list);
    }

    /**
     * The dialog is built either way but shown only when canUpdateUI reports true.
     */
    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list);
        if (canUpdateUI()) {
            dialog.show();
        }
    }

    /**
     * The confirm button passes the topic id and its list index to the presenter. The cancel
     * listener is empty.
     */
    private void showDeleteDialog(final long topicId, final int pos) {
        new com.welnoto.ischool.view.AlertDialog(this).builder().setTitle("警告")
                .setMsg("确定删除这条签到内容吗？")
                .setPositiveButton("确认删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.deleteTopic(topicId, pos);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Load-more and refresh send the same group, type and isMy filter; only the first argument
     * differs, false here and true in onRefresh, so the presenter can tell a next page from a
     * fresh first page.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        mPresenter.loadTopicList(false, mGroupId, mCircleType, isMy, 1, 0);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        mPresenter.loadTopicList(true, mGroupId, mCircleType, isMy, 1, 0);
    }

    @Override
    public void showError(String errorMsg) {
        ToastyUtil.showError(errorMsg);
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
     * The error state is always shown; the fixed retry text replaces the view's own error text
     * only when the network is connected.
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
     * Clears the shared list as well as showing the empty state, so rows from an earlier load do
     * not remain under it.
     */
    @Override
    public void setNoData() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mTopicV2s.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The empty view is hidden only for a non-empty page; an empty page leaves whatever state it
     * already had. The list is cleared and refilled in place because the adapter holds this same
     * list.
     */
    @Override
    public void setTopicInfo(List<TopicV2> t) {
        if (t.size() > 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
        mTopicV2s.clear();
        mTopicV2s.addAll(t);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addTopicInfo(List<TopicV2> t) {
        // Appends after the rows already shown; positionStart is the old size, e.g. 20 existing
        // topics and 10 new ones notify range 20 to 29, one later with the homework header.
        int positionStart = mTopicV2s.size();
        mTopicV2s.addAll(t);
        mAdapter.notifyItemRangeInserted(showHeader ? positionStart + 1 : positionStart, t.size());
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    /**
     * The item leaves the list by its index first; then the index becomes an adapter position. For
     * example, deleting index 3 with the header showing removes row 4. The range change rebinds
     * the rows after it so their captured positions shift down by one.
     */
    @Override
    public void deleteSuccess(int pos) {
        mTopicV2s.remove(pos);
        if (showHeader) {
            pos = pos + 1;
        }
        mAdapter.notifyItemRemoved(pos);
        mAdapter.notifyItemRangeChanged(pos, mTopicV2s.size());
        if (mTopicV2s.size() == 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        }
    }

    @Override
    public void praiseTopicSuccess(TopicV2 topic, BaseRecyclerHolder holder) {
        if (topic.isIPraised) {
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
     * Fills the dialog's counts, total and this month, formatted with a fixed Chinese locale, and
     * colours the sign-in label yellow.
     */
    @Override
    public void showSignInData(SigninInfo info) {
        textSign.setTextColor(getResourceColor(R.color.yellow));
        textTotal.setText(String.format(Locale.CHINA, "总签到%d次", info.totalSigninCount));
        textWeek.setText(String.format(Locale.CHINA, "本月签到%d次", info.monthSigninCount));
    }

    /**
     * Releases the presenter's subscriptions and nulls it before the activity goes away, and
     * undoes the EventBus registration made in onStart.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_exit:  //退出
                dismissDialog();
                break;
            case R.id.dialog_rank:
                IntentUtil.newIntent(this, SignInListActivity.class);
                break;
            // The two header tabs swap their selected backgrounds, set isMy to 0 for all or 1 for
            // mine, and reload, so the next request carries the new filter.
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
            default:
                break;
        }
    }

    /**
     * Reached only from the exit button inside dialogView, which can only be on screen after
     * showDialog has created mDialog.
     */
    private void dismissDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
