/*
 * Shows one topic (a notice, homework, class-circle post or sign-in) as a header view above a
 * paged, pull-to-refresh comment list, and lets the user like it, delete it when they are its
 * author, and post comments with at most one image. beforeInit reads the topic id either from a
 * CommandArgument or from intent extras; init then builds the adapter, header, listeners and image
 * compressor before starting loadData and loadPraiseData. loadData fills the header and then asks
 * for the first comment page. mSelImageList drives the photo strip, the send button and the
 * collapsed input text, while replyToUser and replyToUserId carry the reply target from a tapped
 * comment to the next send. Likes, comments and deletion are reported to CirclePagerFragment
 * broadcasts, and the back button and deleteSuccess report them to the caller through setResult.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.fragment.CirclePagerFragment;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.model.CommentV2;
import com.welnoto.ischool.model.CommentV2List;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.PraiseUserList;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.ConvertUtils;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SoftKeyBoardListener;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Pull-to-refresh and load-more on the IRecyclerView call back into onRefresh and onLoadMore. Both
 * of those go through loadDataComment.
 */
public class CircleDetailActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "CircleDetailActivity";
    /**
     * Request code used by startFromHome. The opening screen gets RESULT_OK from the back button
     * when needRefresh is set, or from deleteSuccess, which adds a "pos" extra when the screen was
     * opened from home.
     */
    public static final int REQUEST_CODE = 100;
    //查看更多
    LinearLayout layout;

    @BindView(R.id.circle_detail_recycler)
    IRecyclerView mRecyclerView;

    @BindView(R.id.circle_detail_comment)
    TextView mTextComment;
    @BindView(R.id.circle_detail_comment_full)
    EditText mEtCommentFull;
    @BindView(R.id.circle_detail_btn_send)
    Button mBtnSendComment;
    @BindView(R.id.send_comment_photos)
    BGASortableNinePhotoLayout mBGAPhotos;
    @BindView(R.id.image_chooser)
    IconTextView mItvImageChooser;
    @BindView(R.id.attach_layout)
    RelativeLayout mRlAttachLayout;
    //标题
    @BindView(R.id.circle_detail_title)
    TitleView mTitleView;

    //头部布局
    /**
     * 已读（已赞）人员
     */
    private TextView mTextReadPerson;
    /**
     * 已查看
     */
    private TextView mTextReaded;
    /**
     * 未读人员
     */
    private TextView mTextReadNonePerson;
    /**
     * 未查看
     */
    private TextView mTextUnReaded;
    /**
     * 更多
     */
    IconTextView mIconLookMore;
    /**
     * 更多
     */
    TextView mTextLookMore;
    /**
     * 更多操作（删除）
     */
    private IconTextView mIconTextOther;

    private RelativeLayout mLayoutReaded;

    /**
     * Hidden by setTopicData for every type except homework (2) and notice (1), because only those
     * two types show an unread list.
     */
    private RelativeLayout mLayoutUnReaded;

    /**
     * Shows personFormat filled in with topicV2.commentCount. It is set in setTopicData and set
     * again after each successful comment.
     */
    private TextView mTextPersonNum;

    CircleImageView avatarView;

    MixtureTextView mixtureTextView;

    ImageView mIvIcon;

    TextView textName;

    TextView textTime;

    TextView textContent;

    IconTextView flagIconView;

    TextView textFlagName;

    LinearLayout layoutFlag;

    AttachLayout attachLayout;

    IconTextView commentIconView;

    TextView textCommentNum;

    private IconTextView likeIconView;

    private TextView textLikeNum;

    LinearLayout layoutLike;

    LinearLayout layoutComment;

    View topView;

    /**
     * -1 means no id was supplied. beforeInit calls finish() in that case.
     */
    private long mTopicId;

    private boolean isShowKeyboard;

    /**
     * Stays -1 unless a TOPIC_POS extra is supplied. It is passed to every CirclePagerFragment
     * broadcast and returned as "pos" by deleteSuccess.
     */
    private int mPosition;  //位置
    private boolean fromCirclePager = false;// 判断是否来自首页面的显示

    /**
     * Taken from the intent (default 4) and overwritten with topicV2.topicType once the topic
     * loads. It picks the title, personFormat, the header layout and whether the unread list is
     * fetched. On the CommandArgument path it is never read from the intent, so it stays 0 until
     * the topic arrives.
     */
    private int mCircleType; //圈子类型
    private int mCircleHonorType; //荣誉圈类型

    /**
     * Filled by compressImage from the bounds of the original picked file, not the compressed one.
     * commentSuccess uses them as the size of the image in the locally inserted comment.
     */
    private int mImageWidth = 0;  //图片的宽
    private int mImageHeight = 0;  //图片的高
    /**
     * Bundle key under which onSaveInstanceState stores mSelImageList and onRestoreInstanceState
     * reads it back.
     */
    private static final String DATA_IMAGES = "data_images";

    /**
     * Result code for the Matisse gallery picker, handled in onActivityResult by appending the
     * returned paths.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    /**
     * Result code for NewImagePreviewActivity. Its returned list replaces mSelImageList as a
     * whole.
     */
    private static final int REQUEST_CODE_PREVIEW = 24;

    /**
     * File paths of the images picked for the next comment. chooseImage and photoClick only open a
     * picker while this list is empty, and selectPhotoFromAlbum caps Matisse at mMaxImgCount minus
     * its size, so it normally holds at most one path.
     */
    private ArrayList<String> mSelImageList = new ArrayList<>();

    /**
     * Limits both the photo strip (setMaxItemCount) and the Matisse selection count. compressImage
     * only ever uploads index 0.
     */
    private int mMaxImgCount = 1;

    /**
     * Prefixed to the collapsed comment text by updateUIWithImage while an image is selected.
     */
    private String mImagePrefix = "[图片]";

    /**
     * A page is the last one when (pageIndex + 1) * PAGE_SIZE reaches totalRecordCount. For
     * example, pageIndex 1 with 35 records gives 40 >= 35, so the footer shows THE_END.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * True while the read/unread lists are expanded to full height. Only the look-more click
     * handler changes it.
     */
    private boolean isMore = false;
    /**
     * Starts as an empty UserBase. Tapping another user's comment sets it, commentSuccess stores
     * it as the new comment's replyto, and then it is replaced with a fresh empty instance.
     */
    private UserBase replyToUser;
    /**
     * 0 sends a top-level comment. Any other value is the uid of the sender whose comment was
     * tapped, and it is reset to 0 after a successful post.
     */
    private long replyToUserId = 0;
    private BaseRecyclerAdapter<CommentV2> mAdapter;
    private List<CommentV2> mCommentV2s;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Zero-based page last requested. Load-more increments it before the request and rolls it back
     * when the request fails or the page is empty.
     */
    private int pageIndex = 0;
    /**
     * Reset to -1 on refresh and sent with each page request. It is replaced by the server's
     * totalRecordCount whenever a non-empty page arrives.
     */
    private int totalRecordCount = -1;
    private TopicV2 topicV2;
    private ClipboardManager myClipboard; //文字复制
    private boolean isFromHome = false;
    /**
     * Set after a successful like or comment. The back button then reports RESULT_OK.
     */
    private boolean needRefresh = false;

    private RxPermissions rxPermissions;

    /**
     * Uri returned by PhotoUtil.camera when the camera is opened. onActivityResult reads the taken
     * picture from it under request code 50, and commentSuccess clears it.
     */
    protected Uri mTempUri;

    /**
     * Last non-empty liked/read user list. An empty reply leaves the previous value in place.
     */
    private PraiseUserList mPraiseUserList;
    /**
     * Reused for joining liked/read names. It is emptied before each rebuild because
     * loadPraiseData runs again after every like change.
     */
    private StringBuilder sbfRead;
    private PraiseUserList mUnPraiseUserList;
    private StringBuilder sbfUnRead;
    /**
     * Chosen in setTopicData from the topic type and formatted with commentCount. For example,
     * homework with 3 comments yields "3人已提交作业".
     */
    private String personFormat;


    /**
     * 执行跳转
     * activity context
     */
    public static void start(Activity activity, long topicId, boolean isShowKeyboard, int circleType) {
        // All keys here must match those read in beforeInit. No TOPIC_POS is sent, so mPosition
        // stays -1 and fromCirclePager stays false. The activity is started without asking for a
        // result.
        Intent intent = new Intent(activity, CircleDetailActivity.class);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", isShowKeyboard);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", circleType);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", topicId);
        activity.startActivity(intent);
    }

    /**
     * 首页执行跳转
     *
     * @param activity
     * @param topicId
     * @param circleType
     * @param position
     */
    public static void startFromHome(Activity activity, long topicId, int circleType, int position) {
        // Starts for a result with REQUEST_CODE and marks EXTRA_FROM_HOME, so deleteSuccess
        // returns the list position as "pos". The keyboard flag is always false on this path.
        Intent intent = new Intent(activity, CircleDetailActivity.class);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", circleType);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", topicId);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
        intent.putExtra(EXTRA_FROM_HOME, true);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 来自首页面
     */
    public static final String EXTRA_FROM_HOME = "home";

    /**
     * Like start, but also passes a position, which makes fromCirclePager true in beforeInit.
     * isFromHome stays false and no result is requested.
     */
    public static void startWithPosition(Activity activity, long topicId, boolean isShowKeyboard, int circleType, int position) {
        Intent intent = new Intent(activity, CircleDetailActivity.class);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", isShowKeyboard);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", circleType);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", topicId);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
        activity.startActivity(intent);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        // A CommandArgument extra takes priority. Only "tid" is read from it, so the type, honor
        // type, keyboard flag and position all keep their field defaults, and isFromWeb makes
        // loadPraiseData fetch the unread list too.
        CommandArgument argument = (CommandArgument) intent.getSerializableExtra("command_argument");
        if (argument != null) {
            mTopicId = argument.getArg("tid", -1L);
            isFromWeb = true;
        } else {
            mTopicId = intent.getLongExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", -1);
            isShowKeyboard = intent.getBooleanExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
            // Type 4 is the fallback when no type extra is present, which gives the class-circle
            // title in init.
            mCircleType = intent.getIntExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 4);
            // This key is not written by any of the start helpers shown, so those callers get 0.
            // The value is only consulted for type 4, where 5 selects a different title.
            mCircleHonorType = intent.getIntExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 0);
            isFromHome = intent.getBooleanExtra(EXTRA_FROM_HOME, false);
            mPosition = intent.getIntExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", -1);
            // Any supplied position marks the screen as opened from the circle pager. That
            // includes startWithPosition callers, not just startFromHome.
            if (-1 != mPosition) {
                fromCirclePager = true;//来自于home
            }

        }
        // finish() does not return from this method, so the buffers and lists below are still
        // created for a missing id.
        if (mTopicId == -1) {
            finish();
        }
        // These are created here rather than at declaration. The adapter built in init wraps
        // mCommentV2s, and the praise callbacks append to these builders.
        sbfRead = new StringBuilder();
        sbfUnRead = new StringBuilder();
        mCommentV2s = new ArrayList<>();
        replyToUser = new UserBase();


    }

    /**
     * Shows the loading indicator and fetches the topic. On success it sets topicV2, replaces
     * mCircleType with the server's type and re-picks the title. Only then does it fill the header
     * and request the first comment page, so comments never load for a topic that failed to load.
     */
    private void loadData() {
        showLoading(this);

        AppService.getInstance().getTopicInfoAsync(mTopicId, new IAsyncCallback<ApiDataResult<TopicV2>>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError(getResourceString(R.string.net_error));
                stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<TopicV2> result) {
                // A null result, a null data or a non-zero resultCode skips every step below
                // except stopLoading. The header stays empty and no comments are requested.
                if (result != null && result.data != null && result.resultCode == 0) {
                    topicV2 = result.data;
                    mCircleType = topicV2.topicType;
                    //根据话题类型设置标题
                    switch (mCircleType) {
                        case 1:
                            mTitleView.setTitle("通知详情");
                            break;
                        case 2:
                            mTitleView.setTitle("作业详情");
                            break;
                        case 4:
                            // The honor type only refines type 4. For example, type 4 with honor
                            // type 5 selects the moral-evaluation title, and any other honor type
                            // selects the class-circle title.
                            switch (mCircleHonorType) {
                                case 5:
                                    mTitleView.setTitle("德育评价");
                                    break;
                                default:
                                    mTitleView.setTitle("班级圈详情");
                                    break;
                            }
                            break;
                        case 12:
                            mTitleView.setTitle("签到详情");
                            break;
                        default:
                            mTitleView.setTitle("班级圈详情");
                            break;
                    }

                    // A topic without an author is treated as deleted. An error toast is shown and
                    // the screen closes.
                    if (topicV2.author != null) {
                        //设置头部
                        setTopicData();
                        //加载评论数据
                        loadDataComment(true);
                    } else {
                        ToastyUtil.showError(getResourceString(R.string.net_delete_error));
                        finish();
                    }
                }
                // Reached for both successful and rejected results, so the loading indicator is
                // always cleared after onComplete.
                stopLoading();
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a refresh animation that may still be running, for example when the delayed stop
        // in loadDataComment has not fired yet.
        if (mRecyclerView != null) {
            mRecyclerView.setRefreshing(false);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        //实例化权限请求对象

        rxPermissions = new RxPermissions(this);
        // Picks a provisional title from the intent type before the network reply. loadData
        // repeats the same mapping once the server's type is known.
        switch (mCircleType) {
            case 1:
                mTitleView.setTitle("通知详情");
                break;
            case 2:
                mTitleView.setTitle("作业详情");
                break;
            case 4:
                switch (mCircleHonorType) {
                    case 5:
                        mTitleView.setTitle("德育评价");
                        break;
                    default:
                        mTitleView.setTitle("班级圈详情");
                        break;
                }
                break;
            case 12:
                mTitleView.setTitle("签到详情");
                break;
            default:
                mTitleView.setTitle("班级圈详情");
                break;
        }

        // 此处添加点击左侧按钮事件
        mTitleView.setLeftButtonText(ResourceHelper.getString(R.string.icon_back));
        // Leaving through this button reports RESULT_OK only when a like or comment changed
        // something, and hides the keyboard before finishing.
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //有改动时返回RESULT_OK
                if (needRefresh) {
                    setResult(RESULT_OK);
                }
                KeyboardUtils.hideSoftInput(CircleDetailActivity.this);
                finish();
            }
        });
        //获取系统文字复制服务
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        //需要时直接弹出输入框
        if (isShowKeyboard) {
            // Opened straight away when the caller asked for the keyboard, for example from a
            // comment button in a list.
            editComment();
        }

        // Binds each comment row from mCommentV2s. The list is filled by loadDataComment and
        // commentSuccess inserts into it at index 0.
        mAdapter = new BaseRecyclerAdapter<CommentV2>(this,
                mCommentV2s,
                R.layout.layout_item_comment) {

            @Override
            public void convert(BaseRecyclerHolder holder, final CommentV2 item, int position, boolean isScrolling) {
                // Rows are recycled, so the attachment view is hidden explicitly when a comment
                // has no attachment. Without this a previous row's image would remain.
                if (item.getAttach() == null) {
                    holder.setViewVisible(R.id.comment_item_attach, View.GONE);
                } else {
                    holder.setViewVisible(R.id.comment_item_attach, View.VISIBLE);
                    holder.setAttach(R.id.comment_item_attach, CircleDetailActivity.this, item.getAttach());
                }

                holder.setText(R.id.item_comment_name, item.sender.userName)
                        .setAvatarByUrl(R.id.item_comment_avatar, item.sender.icon)
                        .setText(R.id.item_comment_time, TimeUtils.millis2StringIschool(item.createTs))
                        .setViewOnClickListener(R.id.item_comment_layout, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Tapping one's own comment only restores the plain hints and does
                                // not open the editor. Tapping someone else's comment sets a reply
                                // hint, opens the editor and records that sender as the reply
                                // target for the next send.
                                if (item.sender.uid == AppService.getInstance().getCurrentUser().uid) {
                                    mTextComment.setHint(ResourceHelper.getString(R.string.add_comment));
                                    mEtCommentFull.setHint(ResourceHelper.getString(R.string.add_comment));
                                } else {
                                    mTextComment.setHint(String.format(Locale.CHINA, "回复 %s :", item.sender.userName));
                                    mEtCommentFull.setHint(String.format(Locale.CHINA, "回复 %s :", item.sender.userName));
                                    editComment();
                                    replyToUserId = item.sender.uid;
                                    replyToUser = item.sender;
                                }
                            }
                        });
                // A replyto uid of 0 marks a top-level comment. Otherwise the text is prefixed
                // with the target's name, so content "ok" replying to user Li is shown as "回复 Li
                // :ok".
                if (item.replyto.uid != 0) {
                    holder.setText(R.id.item_comment_text, String.format(Locale.CHINA, "回复 %s :%s", item.replyto.userName, item.content));
                } else {
                    holder.setText(R.id.item_comment_text, item.content);
                }

            }
        };



        // Two decorations are added, this one and one after the listeners. The recycler applies
        // both to every row.
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 3, getResourceColor(R.color.gray_dark)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setIAdapter(mAdapter);
        // Must come before loadData and loadPraiseData. Their callbacks write into the header
        // views that addTopView looks up.
        addTopView();

        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 5, getResourceColor(R.color.circle_black)));

        ClassicRefreshHeaderView refreshHeaderView = new ClassicRefreshHeaderView(this);
        // The refresh header gets a fixed 80dp height, converted to pixels.
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(80)));
        mRecyclerView.setRefreshHeaderView(refreshHeaderView);
        // The footer is shared with loadDataComment and onLoadMore, which drive its LOADING, GONE,
        // ERROR and THE_END states.
        loadMoreFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();


        // Both requests start at once. loadPraiseData runs with the intent's mCircleType, not the
        // server's, because the topic has not arrived yet.
        loadData();
        loadPraiseData();

        // Images are scaled to fit 1040x1040 and re-encoded as JPEG at quality 80. The output goes
        // into the public Pictures directory, which is what compressImage uploads.
        mCompressor = new CompressHelper.Builder(this)
                .setMaxHeight(1040)
                .setMaxWidth(1040)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .build();

        // The strip is display-only: no add tile, no editing and no reordering. Images are added
        // through the chooser icon and removed or replaced through the preview screen.
        mBGAPhotos.setMaxItemCount(mMaxImgCount);
        mBGAPhotos.setEditable(false);
        mBGAPhotos.setPlusEnable(false);
        mBGAPhotos.setSortable(false);
        mBGAPhotos.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
            }

            // Keeps mSelImageList and the strip in step when an item is removed.
            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                //执行删除照片
                mSelImageList.remove(position);
                mBGAPhotos.setData(mSelImageList);
            }

            // Opens the preview on the tapped image. Its REQUEST_CODE_PREVIEW result replaces the
            // whole selection, which is how images get removed.
            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                //预览照片
                Intent photoPickerPreviewIntent = new Intent(CircleDetailActivity.this, NewImagePreviewActivity.class);

                photoPickerPreviewIntent.putStringArrayListExtra("EXTRA_IMAGE_PATH", mSelImageList);
                photoPickerPreviewIntent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
                startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

            }
        });

        // Called when the strip's data changes. It refreshes the send button and collapsed text,
        // and hides the attachment row once no image is left.
        mBGAPhotos.setCheckDataListener(new BGASortableNinePhotoLayout.CheckDataListener() {
            @Override
            public void checkHasData() {
                updateUIWithImage();
                if (mSelImageList.size() == 0) {
                    mRlAttachLayout.setVisibility(View.GONE);
                }
            }
        });

        //监听键盘事件
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mEtCommentFull.setVisibility(View.VISIBLE);
                if (mSelImageList.size() > 0) {
                    mRlAttachLayout.setVisibility(View.VISIBLE);
                }
                mTextComment.setVisibility(View.INVISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                mEtCommentFull.setVisibility(View.GONE);
                mRlAttachLayout.setVisibility(View.GONE);
                updateUIWithImage();
                mTextComment.setVisibility(View.VISIBLE);
            }
        });

        //监听输入框输入事件
        mEtCommentFull.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A comment may be text only, image only or both. For example, "   " with no image
                // disables sending, and the same text with an image enables it.
                if (mEtCommentFull.getText().toString().trim().length() > 0) {
                    mBtnSendComment.setEnabled(true);
                } else {
                    if (mSelImageList.size() > 0) {
                        mBtnSendComment.setEnabled(true);
                    } else {
                        mBtnSendComment.setEnabled(false);
                    }
                }

            }
        });
    }

    /**
     * Built in init, which must run before compressImage is called.
     */
    private CompressHelper mCompressor;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selected paths so a recreated activity still shows the picked image.
        outState.putSerializable(DATA_IMAGES, mSelImageList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The cast relies on onSaveInstanceState having stored an ArrayList under this key.
        // onResume then pushes the restored list into the strip.
        mSelImageList = (ArrayList<String>) savedInstanceState.getSerializable(DATA_IMAGES);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBGAPhotos != null) {
            // Runs after restore and after returning from pickers. It keeps the strip showing
            // mSelImageList.
            mBGAPhotos.setData(mSelImageList);
        }
    }

    /**
     * 加载已读，未读评论数据
     */
    private void loadPraiseData() {
        // true asks for the users who liked or read the topic. Names are joined with "、" and the
        // trailing separator is dropped, so users A and B give "A、B、", which becomes "A、B".
        AppService.getInstance().getTopicPraiseUsersAsync(mTopicId, true, new IAsyncCallback<ApiDataResult<PraiseUserList>>() {
            @Override
            public void onError(ErrorInfo error) {
                mTextReadPerson.setText(getResourceString(R.string.net_error));
            }

            @Override
            public void onComplete(ApiDataResult<PraiseUserList> result) {
                if (result != null && result.data != null && result.resultCode == 0) {
                    // An empty list shows a placeholder. mPraiseUserList keeps whatever it held
                    // before.
                    if (result.data.users == null || result.data.users.size() == 0) {
                        mTextReadPerson.setText("暂无相关信息");
                    } else {
                        mPraiseUserList = result.data;
                        sbfRead.delete(0, sbfRead.length());
                        for (int i = 0; i < mPraiseUserList.users.size(); i++) {
                            sbfRead.append(mPraiseUserList.users.get(i).user_name).append("、");
                        }
                        if (sbfRead.length() != 0) {
                            sbfRead.deleteCharAt(sbfRead.length() - 1);
                            mTextReadPerson.setText(sbfRead.toString());
                        }
                    }
                }

            }
        });

        //只有作业、通知或来自网页时才加载未读数据
        if (mCircleType == 2 ||
                mCircleType == 1 || isFromWeb) {


            // false asks for the users who have not read the topic. The result is joined the same
            // way as the read list, with its own builder.
            AppService.getInstance().getTopicPraiseUsersAsync(mTopicId, false, new IAsyncCallback<ApiDataResult<PraiseUserList>>() {
                @Override
                public void onError(ErrorInfo error) {
                    mTextReadNonePerson.setText("数据获取异常，请稍后再试！");
                }

                @Override
                public void onComplete(ApiDataResult<PraiseUserList> result) {
                    if (result != null && result.data != null && result.resultCode == 0) {
                        if (result.data.users == null || result.data.users.size() == 0) {
                            mTextReadNonePerson.setText("暂无相关信息");
                        } else {
                            mUnPraiseUserList = result.data;
                            sbfUnRead.delete(0, sbfUnRead.length());
                            for (int i = 0; i < mUnPraiseUserList.users.size(); i++) {
                                sbfUnRead.append(mUnPraiseUserList.users.get(i).user_name).append("、");
                            }
                            if (sbfUnRead.length() != 0) {
                                sbfUnRead.deleteCharAt(sbfUnRead.length() - 1);
                                mTextReadNonePerson.setText(sbfUnRead.toString());
                            }

                        }
                    }

                }
            });


        }

    }

    private boolean mCanComment = true;

    /**
     * refresh restarts at page 0 with an unknown total. Load-more keeps the current total and asks
     * for the next page.
     */
    private void loadDataComment(final boolean refresh) {
        if (refresh) {
            pageIndex = 0;
            totalRecordCount = -1;
        } else {
            // Load-more advances the page before the request; a failed request and the
            // empty-result branch below roll it back.
            pageIndex++;
        }

        // The page index, page size and last known total are all sent with the request. The first
        // page after a refresh sends -1 as the total.
        AppService.getInstance().getTopicCommentListAsync(mTopicId, pageIndex, PAGE_SIZE, totalRecordCount, new IAsyncCallback<ApiDataResult<CommentV2List>>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError(getResourceString(R.string.net_error));
                // A failed refresh leaves pageIndex and the footer unchanged. Only a failed
                // load-more rolls back its page and shows ERROR.
                if (!refresh) {
                    pageIndex--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }

            }

            @Override
            public void onComplete(ApiDataResult<CommentV2List> result) {
                // The old list is cleared only when a refresh brings at least one comment, so an
                // empty refresh keeps the comments already shown.
                if (result != null && result.data != null && result.data.comments != null && result.data.comments.size() > 0) {
                    if (refresh) {
                        mCommentV2s.clear();
                    }
                    mCommentV2s.addAll(result.data.comments);
                    mAdapter.notifyDataSetChanged();

                    totalRecordCount = result.data.totalRecordCount;
                    // Decides the footer from the new total. For example, page 0 with 20 records
                    // gives 20 >= 20, so THE_END is shown and further load-more is stopped.
                    if ((pageIndex + 1) * PAGE_SIZE >= totalRecordCount) {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    }
                } else {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    // This also runs after a refresh that came back empty, leaving pageIndex at
                    // -1. The next load-more then increments it back to 0.
                    pageIndex--;
                }

                //延迟结束刷新状态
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

    /**
     * 设置IRecyclerView的header和footer
     */
    private void addTopView() {
        // Inflates the header with no parent and keeps a reference to every view that setTopicData
        // and loadPraiseData fill. It is then attached as the IRecyclerView header, above the
        // comment rows.
        topView = getLayoutInflater().inflate(R.layout.layout_item_homework, null, false);
        avatarView = topView.findViewById(R.id.circle_item_avatar);
        textName = ((TextView) topView.findViewById(R.id.circle_item_name));
        textTime = ((TextView) topView.findViewById(R.id.circle_item_time));
        textContent = ((TextView) topView.findViewById(R.id.circle_item_content_text));
        mIvIcon = topView.findViewById(R.id.honor_icon);
        mixtureTextView = (MixtureTextView) topView.findViewById(R.id.circle_item_content);
        flagIconView = (IconTextView) topView.findViewById(R.id.circle_item_flag_icon);
        textFlagName = (TextView) topView.findViewById(R.id.circle_item_flag_name);
        layoutFlag = (LinearLayout) topView.findViewById(R.id.circle_item_flag_layout);
        attachLayout = (AttachLayout) topView.findViewById(R.id.circle_item_attach);
        likeIconView = (IconTextView) topView.findViewById(R.id.circle_item_like_icon);
        commentIconView = (IconTextView) topView.findViewById(R.id.circle_item_comment_icon);
        textLikeNum = ((TextView) topView.findViewById(R.id.circle_item_like_num));
        textCommentNum = ((TextView) topView.findViewById(R.id.circle_item_comment_num));
        layoutLike = (LinearLayout) topView.findViewById(R.id.circle_item_like);
        layoutComment = (LinearLayout) topView.findViewById(R.id.circle_item_comment);
        mIconTextOther = topView.findViewById(R.id.circle_item_other);

        mLayoutReaded = topView.findViewById(R.id.circle_detail_read_layout);
        mTextReadPerson = topView.findViewById(R.id.circle_detail_read_person);
        mTextReaded = topView.findViewById(R.id.circle_detail_read);

        mLayoutUnReaded = topView.findViewById(R.id.circle_detail_read_none_layout);
        mTextReadNonePerson = topView.findViewById(R.id.circle_detail_read_none_person);
        mTextUnReaded = topView.findViewById(R.id.circle_detail_read_none);
        mIconLookMore = topView.findViewById(R.id.circle_detail_icon_look);
        mTextLookMore = topView.findViewById(R.id.circle_detail_text_more);
        layout = topView.findViewById(R.id.look_more_layout);

        mTextPersonNum = topView.findViewById(R.id.circle_detail_person_num);
        mRecyclerView.addHeaderView(topView);

    }

    private boolean isFromWeb = false;

    /**
     * Stops audio playing in the topic's attachment. It is called from onStop and before the
     * delete menu opens.
     */
    private void resetAudio() {
        if (attachLayout != null) {
            attachLayout.stopPlayAudio();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resetAudio();
    }

    /**
     * 设置头部数据
     */
    private void setTopicData() {
        if (topicV2 != null) {
            // The author is known to be non-null here, because loadData only calls this after that
            // check.
            GlideUtil.setMiddleImage(topicV2.author.icon, avatarView);
            textName.setText(topicV2.author.userName);
            textTime.setText(TimeUtils.millis2StringIschool(topicV2.createTs));

            // Only the format is chosen here. The number is always commentCount, filled in below
            // and again after each successful comment.
            if (mCircleType == 2) {
                personFormat = "%d人已提交作业";
            } else if (mCircleType == 1) {
                personFormat = "%d人已查看";
            } else {
                personFormat = "%d人已评论";
            }

            // Homework and notices show plain content in the mixture view. Other types hide it and
            // show UBB-parsed rich text in textContent instead.
            if (mCircleType == 2 || mCircleType == 1) {
                mixtureTextView.setVisibility(View.VISIBLE);
                mixtureTextView.setText(topicV2.content);

                if (mCircleType == 2) {
                    textFlagName.setText(topicV2.subjectTitle + getResourceString(R.string.homework));
                    flagIconView.setText(getResourceString(R.string.icon_homework));
                    layoutFlag.setBackgroundDrawable(getResourceDrawable(R.drawable.btn_circle_blue_5));
                    commentIconView.setText(getResourceString(R.string.icon_homeworkfinished));
                }

            } else {
                //班级圈
                mTextReaded.setText("已赞");
                // For class-circle and other types the read list is relabelled as likes and the
                // unread section is removed.
                mLayoutUnReaded.setVisibility(View.GONE);
                textContent.setVisibility(View.VISIBLE);
                // The movement method makes the spans produced by Ubb.fromUbb respond to taps.
                textContent.setMovementMethod(RichTextMovementMethod.getInstance());
                Spanned spanned = Ubb.fromUbb(topicV2.content, true, Integer.MAX_VALUE);
                textContent.setText(spanned);
                mixtureTextView.setVisibility(View.GONE);

                likeIconView.setText(getResourceString(R.string.icon_likes));

                // The honor image is shown only when the topic carries a non-empty honor icon URL.
                if (!TextUtils.isEmpty(topicV2.honorIconUrl)) {
                    mIvIcon.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(topicV2.honorIconUrl, mIvIcon);
                } else {
                    mIvIcon.setVisibility(View.GONE);
                }

            }

            // 此处设置文字支持复制
            textContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> items = new ArrayList<>();
                    items.add(ResourceHelper.getString(R.string.copy));
                    SelectDialog dialog = new SelectDialog(CircleDetailActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ClipData clipData = ClipData.newPlainText("text", textContent.getText().toString());
                            myClipboard.setPrimaryClip(clipData);
                        }
                    }, items);
                    dialog.show();

                    return false;
                }
            });

            // 此处设置文字支持复制
            mixtureTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> items = new ArrayList<>();
                    items.add(ResourceHelper.getString(R.string.copy));
                    SelectDialog dialog = new SelectDialog(CircleDetailActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ClipData clipData = ClipData.newPlainText("text", mixtureTextView.getText());
                            myClipboard.setPrimaryClip(clipData);
                        }
                    }, items);
                    dialog.show();

                    return false;
                }
            });

            // 赞、评论控件初始化
            mTextPersonNum.setText(String.format(Locale.CHINA, personFormat, topicV2.commentCount));

            // Only sets red for an already-liked topic. praiseClick switches the colours from then
            // on.
            if (topicV2.isIPraised) {
                textLikeNum.setTextColor(getResourceColor(R.color.red));
                likeIconView.setTextColor(getResourceColor(R.color.red));
            }

            textLikeNum.setText(String.valueOf(topicV2.praiseCount));
            textCommentNum.setText(String.valueOf(topicV2.commentCount));

            // 若作者不为当前用户，则隐藏删除按钮
            if (topicV2.author != AppService.getInstance().getCurrentUser()) {
                // The uid comparison further down makes the final show-or-hide decision for this
                // button. This step only hides it in advance.
                mIconTextOther.setVisibility(View.GONE);
            }

            // 设置附件
            attachLayout.setVisibility(View.VISIBLE);
            // The attachment view is always made visible and filled with the topic's attachment.
            attachLayout.create(this, topicV2.getAttach());

            // 设置点赞和评论按钮点击事件
            layoutLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The like row only gets this listener here, after topicV2 has been set, so
                    // praiseClick can read topicV2.isIPraised.
                    praiseClick();
                }
            });
            layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editComment();
                }
            });

            // 若作者为当前用户，则显示删除按钮，否则不显示也不可点击
            if (topicV2.author.uid == AppService.getInstance().getCurrentUser().uid) {
                // 显示删除按钮
                mIconTextOther.setVisibility(View.VISIBLE);
                // 设置点击事件
                mIconTextOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetAudio();
                        showOthers();
                    }
                });
            } else {
                // For non-authors the button is hidden and any earlier listener is removed.
                mIconTextOther.setVisibility(View.GONE);
                mIconTextOther.setOnClickListener(null);
            }

        }

        // Toggles both name lists between a single line and full height, and swaps the arrow icon
        // and its label to match.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMore) {
                    //收缩
                    isMore = false;
                    mTextReadPerson.setSingleLine(true);
                    mTextReadNonePerson.setSingleLine(true);
                    mIconLookMore.setText(getResourceString(R.string.icon_arrowBdown));
                    mTextLookMore.setText(getResourceString(R.string.look_more));

                } else {
                    //展开
                    isMore = true;
                    mTextReadPerson.setSingleLine(false);
                    mTextReadNonePerson.setSingleLine(false);
                    mIconLookMore.setText(getResourceString(R.string.icon_arrowBup));
                    mTextLookMore.setText(getResourceString(R.string.look_less));
                }
            }
        });
    }

    /**
     * Asks the server for the opposite of the current like state and changes local state only on
     * success. For example, not liked with count 4 sends true, and on success the count becomes 5,
     * turns red, isIPraised becomes true and an add-like broadcast is sent.
     */
    private void praiseClick() {
        AppService.getInstance().praiseTopicAsync(mTopicId, !topicV2.isIPraised, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("和服务器交互失败，请重试！");
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result != null && result.resultCode == 0) {
                    //更新UI
                    if (topicV2.isIPraised) {
                        likeIconView.setTextColor(ResourceHelper.getColor(R.color.gray_light));
                        textLikeNum.setTextColor(ResourceHelper.getColor(R.color.gray_light));
                        textLikeNum.setText(String.valueOf(--topicV2.praiseCount));
                    } else {
                        likeIconView.setTextColor(ResourceHelper.getColor(R.color.red));
                        textLikeNum.setTextColor(ResourceHelper.getColor(R.color.red));
                        textLikeNum.setText(String.valueOf(++topicV2.praiseCount));
                    }
                    // 点赞的状态发生变化
                    topicV2.isIPraised = !topicV2.isIPraised;
                    // 点赞数量改变,发出广播
                    if (topicV2.isIPraised) {
                        CirclePagerFragment.sendAddPriseBrocast(mPosition, mTopicId, fromCirclePager);
                    } else {
                        CirclePagerFragment.sendDeletePriseBrocast(mPosition, mTopicId, fromCirclePager);
                    }
                    //更新已读，未读数据
                    needRefresh = true;
                    // The like lists are fetched again so the header shows the new liker set.
                    updateRead();
                } else {
                    ToastyUtil.showError("和服务器交互失败，请重试！");
                }
            }
        });
    }


    /*
        更新已读，未读数据
     */
    private void updateRead() {
        loadPraiseData();
    }

    @Override
    protected int setStatusBarColor() {
        return getResourceColor(R.color.blue);
    }

    /**
     * Sends the trimmed text. If an image is selected, it is compressed and uploaded first and the
     * upload result is attached. mCanComment stays false from here until every path that ends the
     * attempt resets it, which ignores repeated taps meanwhile.
     */
    @OnClick(R.id.circle_detail_btn_send)
    public void sendComment() {
        //此处判断是否可以进行评论
        if (!mCanComment) {
            return;
        }
        final String comment = mEtCommentFull.getText().toString().trim();

        mCanComment = false;
        // Only the first selected image is compressed and uploaded, which matches the one-image
        // limit.
        if (mSelImageList.size() != 0) {

            List<File> files = new ArrayList<>();
            File imageFile = compressImage();
            // An image that could not be compressed cancels the send and re-enables sending,
            // leaving the text and selection as they were.
            if (imageFile == null) {
                mCanComment = true;
                ToastyUtil.showWarning("无效图片");
                return;
            }
            files.add(imageFile);

            AppService.getInstance().uploadAttachAsync(files, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
                @Override
                public void onError(ErrorInfo error) {
                    mCanComment = true;
                    ToastyUtil.showError("图片上传失败");
                }

                @Override
                public void onComplete(ApiDataResult<UploadAttachResult[]> results) {
                    List<UploadAttachResult> attaches;
                    // A reply with null data still posts the comment, with an empty attachment
                    // list.
                    if (results.data != null) {
                        attaches = Arrays.asList(results.data);
                    } else {
                        attaches = new ArrayList<>();
                    }

                    // mCanComment stays false through upload and posting. postComment's callbacks
                    // set it back to true.
                    postComment(mTopicId, replyToUserId, comment, attaches);
                }
            });
        } else {
            postComment(mTopicId, replyToUserId, comment, null);
        }
    }

    /**
     * Posts the comment for mTopicId with the reply target and any uploaded attachments. Both
     * callbacks re-enable sending, and a successful reply goes to commentSuccess to update the
     * screen without reloading.
     */
    private void postComment(long topicId, long replyToUserId, final String comment, final List<UploadAttachResult> attaches) {
        //上传文字数据
        AppService.getInstance().commentTopicAsync(mTopicId, replyToUserId, comment, attaches, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                mCanComment = true;
                ToastyUtil.showError("评论失败:" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                mCanComment = true;
                if (result != null && result.resultCode == 0) {
                    commentSuccess(comment, attaches, result);
                    // A successful comment whose first upload entry is null still counts as
                    // posted. The user is told that only the image failed.
                    if (attaches != null && attaches.size() > 0 && attaches.get(0) == null) {
                        ToastyUtil.showInfo("评论发送成功，但图片上传失败！");
                    }
                } else {
                    // A null result also reaches this branch, so the message is read only when
                    // a result is present.
                    ToastyUtil.showError("评论失败：" + (result != null ? result.resultMsg : ""));
                }
            }
        });
    }

    /**
     * Compresses the first selected image and records the original's dimensions. It returns null
     * when nothing is selected, or when an exception is thrown before compression returns.
     */
    private File compressImage() {
        if (mSelImageList.size() == 0) {
            return null;
        }
        String imagePath = mSelImageList.get(0);
        File file = new File(imagePath);
        File resultImage = null;

        try {
            resultImage = mCompressor.compressToFile(file);
            LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩前Size : %s", 1,
                    getReadableFileSize(file.length())));
            // If compression returned null, this length call throws. The catch below then leads to
            // a null return, which sendComment reports as an invalid image.
            LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩后Size : %s", 1,
                    getReadableFileSize(resultImage.length())));

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            mImageWidth = options.outWidth;
            mImageHeight = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return resultImage;
    }

    /**
     * Picks the unit from the base-1024 logarithm. For example, 1536 gives log10(1536)/log10(1024)
     * ≈ 1.06, so group 1 and "1.5 KB"; 500 gives group 0 and "500 B". Zero or negative sizes give
     * "0".
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @OnClick(R.id.image_chooser)
    public void chooseImage() {
        // The chooser opens only while no image is selected.
        if (mSelImageList.size() == 0) {
            photoClick(this);
        }
    }

    @OnClick(R.id.circle_detail_comment)
    public void editComment() {
        // Expands the full editor, shows the image row when an image is selected, and raises the
        // keyboard on the editor.
        mEtCommentFull.setVisibility(View.VISIBLE);
        if (mSelImageList.size() > 0) {
            mRlAttachLayout.setVisibility(View.VISIBLE);
        }
        mTextComment.setVisibility(View.INVISIBLE);

        KeyboardUtils.showSoftInput(mEtCommentFull);
    }

    /**
     * Builds the new comment locally from the response timestamp, the current user and the pending
     * reply target, and inserts it at the top of the list. It then clears the reply target, image
     * and inputs, bumps the comment count, and broadcasts the change.
     */
    private void commentSuccess(String comment, List<UploadAttachResult> attaches, ApiResult result) {
        //评论成功
        final CommentV2 item = new CommentV2();
        item.content = comment;
        item.createTs = result.timestamp;
        // The sender shows the group nickname when one exists; the current user keeps its name.
        item.sender = getRightNameUser(AppService.getInstance().getCurrentUser());
        LogUtils.a("1234", item.sender.toString());
        item.replyto = replyToUser;
        // The attachment uses the uploaded URL together with the width and height read from the
        // original file by compressImage.
        if (attaches != null && attaches.size() > 0 && attaches.get(0) != null) {
            AttachV2 attach = new AttachV2();
            attach.images = new LinkedList<>();
            AttachV2.Image image = new AttachV2.Image();
            image.url = attaches.get(0).url;
            image.width = mImageWidth;
            image.height = mImageHeight;
            attach.images.add(image);
            item.setAttach(attach);
        }

        // replyto above kept the old reference, so assigning a fresh UserBase here does not change
        // the inserted comment.
        replyToUser = new UserBase();
        replyToUserId = 0;
        mTempUri = null;
        mSelImageList.clear();
        mAdapter.insert(item, 0);
        mTextComment.setText("");
        mTextComment.setHint(ResourceHelper.getString(R.string.add_comment));
        mEtCommentFull.setText("");
        mEtCommentFull.setHint(ResourceHelper.getString(R.string.add_comment));
        // Called after mSelImageList is cleared and the editor emptied, so it puts the chooser
        // colour and collapsed text back to the no-image state.
        updateUIWithImage();
        mBtnSendComment.setEnabled(false);

        if (topicV2 != null) {
            textCommentNum.setText(String.valueOf(++topicV2.commentCount));
            mTextPersonNum.setText(String.format(Locale.CHINA, personFormat, topicV2.commentCount));
        }
        // Sent whether or not topicV2 is loaded. The receiver gets the position and whether the
        // screen came from the circle pager.
        CirclePagerFragment.sendAddCommentBrocast(mPosition, mTopicId, fromCirclePager);

        needRefresh = true;

        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * The menu has one entry. Position 0 asks for confirmation before deleting.
     */
    private void showOthers() {
        List<String> items = new ArrayList<>();
        items.add("删除");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        showDeleteDialog();
                        break;
                    default:
                        break;
                }
            }
        }, items);
    }

    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> items) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, items);
        // The dialog is only shown when canUpdateUI() allows it.
        if (canUpdateUI()) {
            dialog.show();
        }
    }

    private void showDeleteDialog() {
        new AlertDialog(this).builder()
                .setTitle("警告")
                .setMsg("确定删除这条话题内容吗？")
                .setPositiveButton("确认删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes only after the user confirms. A null reply is ignored silently,
                        // and a non-zero resultCode shows the server's message.
                        AppService.getInstance().deleteTopicAsync(mTopicId, new IAsyncCallback<ApiResult>() {
                            @Override
                            public void onError(ErrorInfo error) {
                                ToastyUtil.showError("删除话题失败：" + error.error.getMessage());
                            }

                            @Override
                            public void onComplete(ApiResult result) {
                                if (result == null) {
                                    return;
                                }

                                if (result.resultCode == 0) {
                                    deleteSuccess();
                                } else {
                                    ToastyUtil.showError("删除话题失败，" + result.resultMsg);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消执行的方法，啥都不用做
                    }
                }).show();
    }

    /**
     * Tells the circle pager to drop the item, then returns RESULT_OK; "pos" is added only when
     * the screen was opened from home.
     */
    private void deleteSuccess() {
        CirclePagerFragment.sendDeleteItemBrocast(mPosition, mTopicId, fromCirclePager);
        Intent intent = new Intent();
        //如果是因首页界面跳转过来
        if (isFromHome) {
            intent.putExtra("pos", mPosition);
        }
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored while the footer refuses it (for example at THE_END) or while the
        // adapter has no comments yet.
        if (loadMoreFooterView.canLoadMore() && mAdapter.getItemCount() > 0) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadDataComment(false);
        }
    }

    @Override
    public void onRefresh() {
        // Resets the footer so load-more works again, then reloads comments from page 0. The topic
        // header and like lists are not reloaded.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        loadDataComment(true);
    }


    /**
     * A copy of the user that carries the nickname for the last selected group when the user has
     * one; otherwise the user itself.
     */
    public User getRightNameUser(User user) {
        // The nickname is looked up for the group last selected in RuntimeConfig. With no group
        // selected or no group identities, the user is returned unchanged.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        String nickName = null;
        if (group != null) {
            if (user.groupsIdentity != null) {
                nickName = User.getGroup(user.groupsIdentity, group.gid).nickName;
            }

        }
        if (nickName != null) {
            // The copy carries only uid, icon and the nickname as userName.
            User named = new User();
            named.uid = user.uid;
            named.icon = user.icon;
            named.userName = nickName;
            return named;
        }
        return user;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every cancelled or failed result is ignored, including camera and preview results.
        if (resultCode != RESULT_OK) {
            return;
        }
        //拍照返回
        if (50 == requestCode) {
            if (mTempUri == null)
                return;
            //拿到Uri拿到图片的绝对路径
            String picturePath = PhotoUtil.getImageUrlFromActivityResult(this, mTempUri);
            mSelImageList.add(picturePath);
            mBGAPhotos.setData(mSelImageList);
            //执行图片设置
            updateUIWithImage();
        }


        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CHOOSE:
                // Matisse paths are added to the existing selection.
                List<String> lst = Matisse.obtainPathResult(data);
                if (lst != null) {
                    mSelImageList.addAll(lst);
                    mBGAPhotos.setData(mSelImageList);
                    updateUIWithImage();
                }
                break;
            case REQUEST_CODE_PREVIEW:
                // The preview returns the full list as it should now be. A null list leaves
                // nothing selected.
                ArrayList<String> paths = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                mSelImageList.clear();
                if (paths != null) {
                    mSelImageList.addAll(paths);
                }
                mBGAPhotos.setData(mSelImageList);
                updateUIWithImage();

                break;
            default:
                break;
        }
    }


    /**
     * Keeps the chooser colour, collapsed text and send button in line with the selection. For
     * example, one image with text "ok" shows "[图片]ok" and enables sending.
     */
    private void updateUIWithImage() {
        if (mSelImageList.size() > 0) {
            mItvImageChooser.setTextColor(ResourceHelper.getColor(R.color.gray23));
            mTextComment.setText(mImagePrefix + mEtCommentFull.getText());
            mBtnSendComment.setEnabled(true);
        } else {
            mItvImageChooser.setTextColor(ResourceHelper.getColor(R.color.gray21));
            mTextComment.setText(mEtCommentFull.getText());
            if (mEtCommentFull.getText().toString().trim().length() > 0) {
                mBtnSendComment.setEnabled(true);
            } else {
                mBtnSendComment.setEnabled(false);
            }
        }
    }

    protected void photoClick(final Activity ct) {
        // When an image already exists, only an error toast is shown.
        if (mSelImageList.size() > 0) {
            ToastyUtil.showError("最多只能选择" + mMaxImgCount + "张照片！");

        } else {
            List<String> items = new ArrayList<>();
            items.add(ResourceHelper.getString(R.string.take_photos));
            items.add(ResourceHelper.getString(R.string.choose_photos));

            // Position 0 opens the camera and position 1 opens the gallery, in the order the two
            // items were added.
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:

                            takePicture(ct);
                            break;
                        case 1:
                            selectPhotoFromAlbum();
                            break;
                        default:
                            break;
                    }
                }
            }, items);

        }
    }

    /**
     * 拍照获取照片
     *
     * @param activity
     */
    protected void takePicture(final Activity activity) {
        // Requests CAMERA permission. When granted, the Uri from PhotoUtil.camera is kept in
        // mTempUri for the request code 50 branch of onActivityResult.
        rxPermissions.request("android.permission.CAMERA")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            // All requested permissions are granted
                            Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                            mTempUri = PhotoUtil.camera(activity);
                        } else {
                            // At least one permission is denied
                            showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                        }
                    }
                });
    }


    /**
     * 从相册选取照片
     */
    protected void selectPhotoFromAlbum() {
        // Requests WRITE_EXTERNAL_STORAGE before opening the Matisse picker.
        rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            // The limit is checked again here, because the selection may have
                            // changed while the permission request was pending.
                            if (mMaxImgCount <= mSelImageList.size()) {
                                ToastyUtil.showError("最多只能选择" + mMaxImgCount + "张图片！");
                                return;
                            }


                            KeyboardUtils.hideSoftInput(CircleDetailActivity.this);
                            // Picks JPEG or PNG with in-picker capture through the given
                            // FileProvider authority. A JPEGSizeFilter is built with 10 * 1024 *
                            // 1024 (10,485,760). The count is capped at mMaxImgCount minus the
                            // current selection, and the result comes back under
                            // REQUEST_CODE_CHOOSE.
                            Matisse.from(CircleDetailActivity.this)
                                    .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                    .countable(true)
                                    .capture(true)
                                    .addFilter(new JPEGSizeFilter(10 * 1024 * 1024))
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.mzxztech.ziyanshuyuanteacher.provider"))
                                    .maxSelectable(mMaxImgCount - mSelImageList.size())
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_CHOOSE);
                        } else {
                            // Permission is denied
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    public void showWarningDialog(String warningMsg) {
        // A cancelable notice whose single button does nothing beyond what the dialog itself does
        // on a click.
        new AlertDialog(CircleDetailActivity.this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(warningMsg)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    @Override
    protected int getContentViewLayoutID() {
        // Layout inflated by ActivityBase. The ButterKnife-bound views above come from it.
        return R.layout.activity_circle_detail;
    }
}
