/*
 * Shows one user's personal page: a header with avatar, blurred background, name, signature and
 * visit count, above a paged list of that user's topics grouped under year labels. init resolves
 * the uid, builds the adapter and XRecyclerView, then starts two independent requests.
 * loadHomeData fills the header views that getHeaderView stored in fields, and loadData appends
 * topic pages to mTopics, which the adapter reads directly. pageIndex, mTopics and the empty-view
 * state are shared by the refresh, load-more and result paths, and a pull-to-refresh repeats both
 * requests. A topic deleted from the detail screen comes back through onActivityResult and is
 * removed by its position.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.Attach;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.model.Topic;
import com.welnoto.ischool.model.UserHomeInfo;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyHomePageActivity extends ActivityBase {
    /**
     * Page size sent with every topic request; a returned page shorter than this tells the list
     * there is nothing more to load.
     */
    private final static int PAGE_SIEE = 20;
    /**
     * Key for the list position in the result intent; onActivityResult reads it to drop that topic
     * from mTopics.
     */
    public static final String EXTRA_POS = "pos";
    public static final int RESULT_CODE_DELETETOPICINFO = 201;
    /**
     * Intent key for the uid when the activity is started without a "command_argument" extra.
     */
    public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";
    private long mUid;
    /**
     * Index of the last page requested: -1 before any load, reset to 0 by a refresh and
     * incremented by each load-more.
     */
    private int pageIndex = -1;
    private int mPosition = 0;
    private int totalRecordCount = -1;
    /**
     * Backing list shared with mAdapter: a successful refresh clears it, each page is appended,
     * and a delete result removes one index.
     */
    private List<Topic> mTopics;
    private BaseRecyclerAdapter<Topic> mAdapter;
    private CircleImageView mAvatar;
    private TextView mTextName, mTextSign, mTextLook, mTextTopic;
    private ImageView mHeadImg;
    @BindView(R.id.home_title)
    TitleView mTitleView;
    @BindView(R.id.home_recycler)
    XRecyclerView mRecyclerView;
    @BindView(R.id.circle_score_emptyView)
    ListEmptyView emptyView;
    /**
     * Holds the attach view of the most recently bound row only, so onStop stops the audio of that
     * row.
     */
    AttachLayout mAttachLayout; //音频播放

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_home_page;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Two launch paths: a CommandArgument carrying "uid", or a plain long extra; both fall
        // back to the logged-in user's uid.
        CommandArgument bundle = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (bundle != null) {
            mUid = bundle.getArg("uid", AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null
                    ? AppService.getInstance().getCurrentUser().uid : -1);
        } else {
            // Without a logged-in user this branch does not assign mUid, so it keeps its field
            // default.
            if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null)
                mUid = getIntent().getLongExtra(EXTRA_DATA_UID, AppService.getInstance().getCurrentUser().uid);
        }
        // -1 means no uid could be resolved from the command argument.
        if (mUid == -1) {
            finish();
        }
        // The list must exist before the adapter is built and before setEmptyView, which reads its
        // size.
        mTopics = new ArrayList<>();
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(getResourceString(R.string.user_space));
        mAdapter = new BaseRecyclerAdapter<Topic>(this, mTopics, R.layout.layout_item_home) {
            @Override
            public void convert(BaseRecyclerHolder holder, final Topic item, final int position, boolean isScrolling) {
                //时间判断
                String date = TimeUtils.millis2StringIschool(item.createTime, "yyyy年MM月dd日");
                // The "yyyy年MM月dd日" pattern gives eleven characters: the first five are the
                // four-digit year plus 年 and become the year label, the remaining six (MM月dd日)
                // become the date label.
                holder.setText(R.id.home_item_year, date.substring(0, 5))
                        .setText(R.id.home_item_date, date.substring(5));
                String year = date.substring(0, 5);
                // The year label shows only on a row whose year differs from the previous topic's,
                // so years group together only when topics of the same year are adjacent in
                // mTopics.
                if (position != 0 && year.equals(TimeUtils.millis2StringIschool(mTopics.get(position - 1).createTime, "yyyy年MM月dd日").substring(0, 5))) {
                    holder.setViewVisible(R.id.home_item_year, View.GONE);
                } else {
                    holder.setViewVisible(R.id.home_item_year, View.VISIBLE);
                }
                holder.setText(R.id.home_item_content, item.content);
                //音频播放
                mAttachLayout = (AttachLayout) holder.getView(R.id.circle_item_attach);
                // Rows are recycled, so the attach view's visibility is set on every bind rather
                // than left from an earlier item.
                holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                if (item.getAttach() == null) {
                    holder.setViewVisible(R.id.circle_item_attach, View.GONE);
                } else {
                    // Audio is shown only when the attach has an audios list; getAttachV2 then
                    // passes on its first entry.
                    if (item.getAttach().audios == null) {
                        holder.setViewVisible(R.id.circle_item_attach, View.GONE);
                    } else {
                        holder.setViewVisible(R.id.circle_item_attach, View.VISIBLE);
                        mAttachLayout.create(MyHomePageActivity.this, getAttachV2(item));
                    }
                }
                //九宫格
                if (item.showStyle == 1) {
                    Attach attach = item.getAttach();
                    // image
                    if (item.getAttach() != null &&item.getAttach().images != null && item.getAttach().images.size() != 0) {
                        holder.setViewVisible(R.id.item_home_imageBox, View.VISIBLE);
                        // More than one image appends the count to the text, e.g. six images give
                        // the content followed by "(共6张)".
                        if (attach.images.size() > 1) {
                            holder.setText(R.id.home_item_content, String.format(Locale.CHINA, "%s(共%d张)", item.content, attach.images.size()));
                        }
                        // Exactly one of the four grid layouts stays visible: four or more images
                        // use the first four, e.g. six images fill the 4-grid and drop the last
                        // two; three, two and one use their matching layouts.
                        if (attach.images.size() >= 4) {
                            holder.setViewVisible(R.id.item_home_image_4, View.VISIBLE)
                                    .setImageByUrl(R.id.item_home_image_4_1, attach.images.get(0))
                                    .setImageByUrl(R.id.item_home_image_4_2, attach.images.get(1))
                                    .setImageByUrl(R.id.item_home_image_4_3, attach.images.get(2))
                                    .setImageByUrl(R.id.item_home_image_4_4, attach.images.get(3));
                        } else {
                            holder.setViewVisible(R.id.item_home_image_4, View.GONE);
                        }
                        if (attach.images.size() == 3) {
                            holder.setViewVisible(R.id.item_home_image_3, View.VISIBLE)
                                    .setImageByUrl(R.id.item_home_image_3_1, attach.images.get(0))
                                    .setImageByUrl(R.id.item_home_image_3_2, attach.images.get(1))
                                    .setImageByUrl(R.id.item_home_image_3_3, attach.images.get(2));
                        } else {
                            holder.setViewVisible(R.id.item_home_image_3, View.GONE);
                        }

                        if (attach.images.size() == 2) {
                            holder.setViewVisible(R.id.item_home_image_2, View.VISIBLE)
                                    .setImageByUrl(R.id.item_home_image_2_1, attach.images.get(0))
                                    .setImageByUrl(R.id.item_home_image_2_2, attach.images.get(1));
                        } else {
                            holder.setViewVisible(R.id.item_home_image_2, View.GONE);
                        }

                        // A single image uses image_1_box with the play icon hidden; the video
                        // branch reuses the same box with the icon shown.
                        if (attach.images.size() == 1) {
                            holder.setViewVisible(R.id.item_home_image_1, View.VISIBLE)
                                    .setImageByUrl(R.id.item_home_image_1, attach.images.get(0));
                            holder.setViewVisible(R.id.image_1_box, View.VISIBLE);
                            holder.setViewVisible(R.id.item_home_image_1_icon, View.GONE);
                        } else {
                            holder.setViewVisible(R.id.item_home_image_1, View.GONE);
                            holder.setViewVisible(R.id.image_1_box, View.GONE);
                        }
                    } else if (item.getAttach() != null && item.getAttach().videos != null) {
                        holder.setViewVisible(R.id.item_home_imageBox, View.VISIBLE);
                        holder.setViewVisible(R.id.item_home_image_4, View.GONE);
                        holder.setViewVisible(R.id.item_home_image_3, View.GONE);
                        holder.setViewVisible(R.id.item_home_image_2, View.GONE);
                        holder.setViewVisible(R.id.image_1_box, View.VISIBLE);
                        holder.setViewVisible(R.id.item_home_image_1, View.VISIBLE)
                                .setImageByUrl(R.id.item_home_image_1, AttachHelper.getPreviewUrl(attach.videos.get(0).url));
                        holder.setViewVisible(R.id.item_home_image_1_icon, View.VISIBLE);
                    } else {
                        holder.setViewVisible(R.id.item_home_imageBox, View.GONE);
                    }
                } else {
                    holder.setViewVisible(R.id.item_home_imageBox, View.GONE);
                }
                //问答
                if (item.showStyle == 3) {
                    holder.setViewVisible(R.id.home_item_ask_layout, View.VISIBLE);
                    if (item.getAttach() != null && item.getAttach().forwards != null && item.getAttach().forwards.size() != 0) {
                        holder.setImageByUrl(R.id.home_item_ask_image, item.getAttach().forwards.get(0).poster)
                                .setText(R.id.home_item_ask_text, item.getAttach().forwards.get(0).summary);
                    }
                } else {
                    holder.setViewVisible(R.id.home_item_ask_layout, View.GONE);
                }

                // The row position is passed to the detail screen so that a deletion there can be
                // reported back as EXTRA_POS; every topicType takes the default branch.
                holder.setViewOnClickListener(R.id.item_home_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (item.topicType) {
                            default:
                                CircleDetailActivity.startFromHome(MyHomePageActivity.this, item.tid, item.topicType, position);
                                break;
                        }
                    }
                });
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(MyHomePageActivity.this));
        mRecyclerView.setAdapter(mAdapter);
        // getHeaderView assigns the header fields here, before loadHomeData can write to them in
        // its callback.
        mRecyclerView.addHeaderView(getHeaderView());
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // Pull-to-refresh reloads the header as well as the first topic page.
            @Override
            public void onRefresh() {
                loadHomeData();
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                if (mAdapter != null)
                    mPosition = mAdapter.getItemCount();
                loadData(false);
            }
        });
        // First load: the empty view shows LOADING until the first page callback replaces it.
        loadHomeData();
        setEmptyView(ListEmptyView.Status.LOADING);
        loadData(true);
    }

    /**
     * Fills the header from the user's home info; errors are ignored, a missing result shows a
     * generic error and a nonzero resultCode shows the server message.
     */
    private void loadHomeData() {
        AppService.getInstance().getHomePageInfoAsync(mUid, new IAsyncCallback<ApiDataResult<UserHomeInfo>>() {
            @Override
            public void onError(ErrorInfo error) {

            }

            @Override
            public void onComplete(ApiDataResult<UserHomeInfo> dataResult) {
                if (dataResult == null || dataResult.data == null) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                    return;
                }
                if (dataResult.resultCode == 0) {
                    // With no icon both the avatar and the blurred background keep their layout
                    // defaults.
                    if (dataResult.data.userInfo.icon != null) {
                        GlideUtil.setAvatar(dataResult.data.userInfo.icon, mAvatar);
                        GlideUtil.loadGlassImage(Glide.with(Utils.getContext()), dataResult.data.userInfo.icon, mHeadImg);
                    }
                    mTextName.setText(dataResult.data.userInfo.userName);
                    mTextSign.setText(dataResult.data.userInfo.signature);
                    // Only the navigation entry named "访客" is used, its count formatted into the
                    // visit text, e.g. a count of 12 gives "被浏览12次".
                    for (UserHomeInfo.Navigation navigation : dataResult.data.navigationList) {
                        if (navigation.name.equals("访客")) {
                            mTextLook.setText(String.format(Locale.CHINA, "被浏览%d次", navigation.count));
                        }
                    }
                } else {
                    ToastyUtil.showError(dataResult.resultMsg);
                }
            }
        });
    }

    /**
     * Converts the topic's attach into an AttachV2 holding at most the first audio; an empty
     * audios list gives an empty list. The caller has already checked that the attach and its
     * audios are non-null.
     */
    private AttachV2 getAttachV2(Topic item) {
        AttachV2 attachV2 = new AttachV2();
        AttachV2.Audio audio = new AttachV2.Audio();
        List<AttachV2.Audio> list = new ArrayList<>();
        if (item.getAttach().audios.size() > 0) {
            audio.url = item.getAttach().audios.get(0).url;
            audio.duration = item.getAttach().audios.get(0).duration;
            list.add(audio);
        }
        attachV2.audios = list;
        return attachV2;
    }

    /**
     * isRefresh true requests page 0 and replaces the list; false requests the next page and
     * appends to it.
     */
    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 0;
        } else {
            // On failure pageIndex is rolled back, so the next load-more requests the page
            // that failed again.
            pageIndex++;
        }
        AppService.getInstance().getUserTopicListAsync(mUid, pageIndex, PAGE_SIEE, new IAsyncCallback<ApiDataResult<List<Topic>>>() {
            @Override
            public void onError(ErrorInfo error) {
                // A failed load-more undoes its increment; a refresh stays at page 0.
                if (!isRefresh) {
                    pageIndex--;
                }
                refreshComplete(isRefresh);
                ToastyUtil.showError("服务器交互错误：" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<List<Topic>> dataResult) {
                if (dataResult != null && dataResult.data != null
                        && dataResult.resultCode == 0) {
                    // The list is cleared only once a refresh succeeds, so a failed refresh keeps
                    // the old topics on screen.
                    if (isRefresh) {
                        mTopics.clear();
                    }
                    totalRecordCount = dataResult.data.size();
                    // An empty page turns load-more off; setEmptyView still hides the empty view
                    // when earlier topics remain, so only an empty first page shows EMPTY.
                    if (dataResult.data.size() == 0) {
                        setEmptyView(ListEmptyView.Status.EMPTY);
                        mRecyclerView.setLoadingMoreEnabled(false);
                    } else {
                        setEmptyView(ListEmptyView.Status.GONE);
                    }
                    mTopics.addAll(dataResult.data);
                    mAdapter.notifyDataSetChanged();
                    // e.g. a full page of 20 leaves load-more available, while a page of 7 marks
                    // the end of the list.
                    if (dataResult.data.size() < PAGE_SIEE) {
                        mRecyclerView.setNoMore(true);
                    }
                } else {
                    if (!isRefresh) {
                        pageIndex--;
                    }
                    if (dataResult != null) {
                        ToastyUtil.showError(dataResult.resultMsg);
                    }
                    // ERROR is shown only when mTopics is empty, because setEmptyView turns any
                    // state into GONE once topics are loaded.
                    setEmptyView(ListEmptyView.Status.ERROR);
                }
                refreshComplete(isRefresh);
            }
        });
    }

    /**
     * Stops the refresh or load-more indicator one second later; the Handler uses the calling
     * thread's looper, and mRecyclerView is checked because unbinding sets it to null.
     */
    private void refreshComplete(final boolean isRefresh) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mRecyclerView != null) {
                    if (isRefresh) {
                        mRecyclerView.refreshComplete();
                    } else {
                        mRecyclerView.loadMoreComplete();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Inflates the header with no parent and keeps its views in fields so loadHomeData can update
     * them later.
     */
    private View getHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.layout_home_header, null, false);
        mHeadImg = view.findViewById(R.id.home_header_bg);
        mAvatar = view.findViewById(R.id.home_header_avatar);
        mTextName = view.findViewById(R.id.home_header_name);
        mTextLook = view.findViewById(R.id.home_header_look);
        mTextTopic = view.findViewById(R.id.home_header_topic);
        mTextSign = view.findViewById(R.id.home_header_sign);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置listView的空视图
     *
     * @param state 状态
     */
    public void setEmptyView(ListEmptyView.Status state) {
        // Any loaded topic overrides the requested state with GONE.
        if (mTopics.size() > 0) {
            state = ListEmptyView.Status.GONE;
        }
        if (state == ListEmptyView.Status.EMPTY) {
            emptyView.setEmptyView(ListEmptyView.Status.EMPTY, false);
        } else if (state == ListEmptyView.Status.LOADING) {
            emptyView.setEmptyView(ListEmptyView.Status.LOADING, false);
        } else if (state == ListEmptyView.Status.ERROR) {
            emptyView.setEmptyView(ListEmptyView.Status.ERROR, false);
            // The error text is replaced only while a network is connected; otherwise
            // ListEmptyView keeps its own error text.
            if (DeviceHelper.networkConnected()) {
                emptyView.setErrorText(ResourceHelper.getString(R.string.empty_net_error));
            }
        } else {
            emptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent dateIntent) {
        // Request code 100 carries a detail-screen result; RESULT_OK with a position of 0 or more
        // removes the topic at that index in mTopics.
        if (requestCode == 100) {
            if (dateIntent == null || dateIntent.getExtras() == null) {
                return;
            }
            if (RESULT_OK == resultCode) {
                int pos = dateIntent.getIntExtra(EXTRA_POS, -1);
                if (pos >= 0) {
                    mTopics.remove(pos);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops audio in the last bound attach view so playback does not continue after the page
        // leaves the screen.
        if (mAttachLayout != null)
            mAttachLayout.stopPlayAudio();
    }

}
