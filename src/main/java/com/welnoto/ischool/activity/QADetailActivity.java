/*
 * Shows one question as a header above a paged, pull-to-refresh list of its answers, and lets the
 * user answer, follow, forward or delete it. init takes the question from intent extras, or only
 * its id from a CommandArgument. If it already has a question with a sender it loads answers at
 * once; otherwise getDetailInfo fetches the question, fills the header and adapter, then calls
 * getAnswerData(true). getAnswerData shares pageIndex, totalPageCount and list with the adapter
 * and the load-more footer. A receiver registered in init and unregistered in onDestroy updates
 * counters and reloads answers after actions taken on other screens; leaving or deleting
 * broadcasts the detail_closd action with the current question.
 */
package com.welnoto.ischool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.QADetailAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.event.CircleDeleteEvent;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.model.QuestionAnswerList;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.CircularAnimUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGANinePhotoLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;

/**
 * 问题详情页：显示问题头信息及回答列表
 */
public class QADetailActivity extends ActivityBase {
    //页码，从0 开始，加载更多递增
    private int pageIndex = 0;
    //每页数量
    private int pageSize = 15;
    //总页数 -1代表需要更新
    private long totalPageCount = -1;
    /**
     * Stays -1 until init reads the current user, and stays -1 with no logged-in user; comparing
     * it with question.sender.uid decides whether the question is the user's own, which blocks
     * answering, following and forwarding and shows the delete entry.
     */
    private long mUID = -1;
    /**
     * The adapter is built on this same list instance, and getAnswerData changes it in place
     * before notifying the adapter, so the field must not be reassigned.
     */
    private List<QuestionAnswer> list = new ArrayList<>();
    //通过intent传入的question，或者是通过服务器获取的
    private Question question = null;
    @BindView(R.id.button)
    Button button;

    /**
     * Created in registerReceiver; onDestroy checks it for null before unregistering.
     */
    private SendReceiver sendReceiver;

    @BindView(R.id.recycler_qa_comment)
    IRecyclerView recycler;

    /**
     * Taken from the recycler in init; the status set on it (LOADING, GONE, THE_END, ERROR) drives
     * its canLoadMore check in onLoadMore.
     */
    private LoadMoreFooterView loadMoreFooterView;

    private QADetailAdapter mAdapter;
    /**
     * Set from the CommandArgument "id" or the "qa_question_id" extra, with -1 meaning none; it is
     * used for the first detail fetch and for pull-to-refresh while question is still null.
     */
    private long questionId = -1;
    ImageView ivSchoolAvatar;
    TextView tvSchoolName;
    TextView tvSchoolTime;
    TextView tvSchoolContent;
    IconTextView tvSchoolAnswer;
    IconTextView tvSchoolFollow;
    IconTextView tvSchoolSame;
    IconTextView tvSchoolOther;

    @BindView(R.id.btn_answer)
    Button mBtnAnswer;

    BGANinePhotoLayout ninePhotoLayout;


    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;

    /**
     * Opens the answer screen with the question in an IntentUtil map; onViewClick runs the same
     * self-answer check but starts the screen with a circular reveal from mBtnAnswer.
     */
    @OnClick(R.id.button)
    public void onClick() {
        //如果自己给自己回答问题，不行
        if (question.sender.uid == mUID) {
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.activity_ask_question_cant_answer_self));
        } else {
            Map<String, Object> mapQA = new HashMap<>();
            mapQA.put("qa_question", question);
            IntentUtil.newIntent(this, QAAnswerActivity.class, mapQA);

        }

    }

    @OnClick(R.id.btn_answer)
    public void onViewClick() {
        //如果自己给自己回答问题，不行
        if (question.sender.uid == mUID) {
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.activity_ask_question_cant_answer_self));
        } else {
            Intent intent = new Intent(this, QAAnswerActivity.class);
            intent.putExtra("qa_question", question);
            CircularAnimUtil.startActivity(this,intent,mBtnAnswer,R.color.blue);
        }

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_detail;
    }

    /**
     * 获取回答列表
     *
     * @param isRefresh 是否从第一页重新加载
     */
    private void getAnswerData(final boolean isRefresh) {
        // There is no id to query until a question is known, which happens when only an id was
        // passed and the detail fetch has not yet completed.
        if (question == null) {
            return;
        }
        // A refresh restarts at page 0 with a page size of 10 (the field starts at 15) and marks
        // the page count unknown; load more increments pageIndex before the request, and every
        // failure path decrements it again so the next attempt asks for the same page.
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 10;
            totalPageCount = -1;
        } else {
            pageIndex++;
        }
        //根据提问的ID获取回答列表
        AppService.getInstance().getQuestionAnswerListAsync(question.id, pageIndex, pageSize, new IAsyncCallback<ApiDataResult<QuestionAnswerList>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Only a load-more failure rolls back pageIndex and shows the footer ERROR state;
                // a failed refresh keeps the old rows and just stops the spinner.
                ToastyUtil.showError("\u5237\u65b0\u6570\u636e\u5931\u8d25:" + errorInfo.error.getMessage());
                if (!isRefresh) {
                    pageIndex--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                }
                recycler.setRefreshing(false);
            }

            @Override
            public void onComplete(ApiDataResult<QuestionAnswerList> questionAnswerListApiDataResult) {
                if (questionAnswerListApiDataResult.resultCode == 0) {
                    if (isRefresh) {
                        // A refresh clears first so page 0 replaces the old rows; load more only
                        // appends.
                        list.clear();
                    }
                    list.addAll(questionAnswerListApiDataResult.data.answers);
                    LogUtils.a(questionAnswerListApiDataResult.data.answers);
                    totalPageCount = questionAnswerListApiDataResult.data.totalPageCount;
                    mAdapter.notifyDataSetChanged();

                    // The footer shows THE_END only once pageIndex reaches totalPageCount; for
                    // example, with totalPageCount 2, pages 0 and 1 leave it GONE, and the request
                    // for page 2 sets THE_END.
                    if (pageIndex >= totalPageCount) {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    }
                } else {
                    // A non-zero resultCode is a server-side refusal: its message is shown and the
                    // same load-more rollback as onError applies.
                    Toasty.warning(QADetailActivity.this, questionAnswerListApiDataResult.resultMsg, Toast.LENGTH_SHORT, true).show();
                    if (!isRefresh) {
                        pageIndex--;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }

                }
                // Reached on both success and failure, so the refresh header never stays spinning
                // after a response.
                recycler.setRefreshing(false);
            }
        });
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.school_QA);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        // The current question, with any counters changed on this screen, is broadcast before
        // finish so the screen that opened this one can update its copy; onKeyDown does the same
        // for the back key.
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.welnoto.ischool.action.detail_closd");
                intent.putExtra("detail_back_data",question);
                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                finish();
            }
        });

        //数据更新的广播
        registerReceiver();

        // A CommandArgument carries only the id, so question stays null and the detail fetch below
        // is forced; plain intent extras may carry the id, the full question, or both.
        CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (argument != null) {
            questionId = argument.getArg("id", -1);
        } else {
            //前面传入的参数
            questionId = getIntent().getLongExtra("qa_question_id", -1);
            question = (Question) getIntent().getSerializableExtra("qa_question");
        }

        //确定此时用户的ID
        if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
            // Must run before the adapter is built, since mUID is passed to QADetailAdapter.
            mUID = AppService.getInstance().getCurrentUser().uid;
        }


        // The question may still be null here; getDetailInfo passes the fetched one through
        // setQuestion later.
        mAdapter = new QADetailAdapter(this, list, mUID);
        mAdapter.setQuestion(question);

        //下拉刷新，上拉加载相关设置
        ClassicRefreshHeaderView refreshHeaderView = new ClassicRefreshHeaderView(this);
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.dip2px(this, 80)));

        loadMoreFooterView = (LoadMoreFooterView) recycler.getLoadMoreFooterView();
        recycler.setRefreshHeaderView(refreshHeaderView);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // getHeaderView fills the header right away only if the question came from the intent;
        // otherwise it shows zero counters until refreshHeaderView runs.
        recycler.addHeaderView(getHeaderView());
        recycler.setIAdapter(mAdapter);
        //重新加载数据
        recycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches the question details again, not just answers, so header
                // counters update too; getDetailInfo then chains a first-page answer load.
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                getDetailInfo(question != null ? question.id : questionId);
            }
        });

        //加载更多
        recycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The request is skipped while the footer cannot load more, or while the adapter
                // has no items yet.
                if (!loadMoreFooterView.canLoadMore() || mAdapter.getItemCount() <= 0) {
                    return;
                }
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                getAnswerData(false);
            }
        });


        //已传入question则直接加载回答，否则根据questionId从服务器获取详情
        if (question != null && question.sender != null) {
            getAnswerData(true);
        } else if (questionId != -1) {
            // showLoading is balanced by stopLoading in both callbacks of getDetailInfo.
            showLoading(this);
            getDetailInfo(questionId);
        } else {
            // With neither a usable question nor an id there is nothing to show, so the screen
            // warns and closes.
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.error_prompt));
            finish();
        }


    }


    /**
     * 获取头视图
     */
    private View getHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.layout_item_qa_header, null, false);
        ivSchoolAvatar = (ImageView) view.findViewById(R.id.iv_school_avatar);
        tvSchoolName = (TextView) view.findViewById(R.id.tv_school_name);
        tvSchoolTime = (TextView) view.findViewById(R.id.tv_school_time);
        tvSchoolContent = (TextView) view.findViewById(R.id.tv_school_content);
        tvSchoolAnswer = (IconTextView) view.findViewById(R.id.tv_school_answer);
        tvSchoolFollow = (IconTextView) view.findViewById(R.id.tv_school_follow);
        tvSchoolSame = (IconTextView) view.findViewById(R.id.tv_school_same);
        tvSchoolOther = (IconTextView) view.findViewById(R.id.tv_school_other);
        ninePhotoLayout = (BGANinePhotoLayout) view.findViewById(R.id.npl_item_moment_photos);
        if (question != null) {
            refreshHeaderView(question);
        } else {
            // Fallback counters shown as 0 until a fetched question reaches refreshHeaderView.
            tvSchoolAnswer.setText(ResourceHelper.getString(R.string.icon_answer) + "\u56de\u7b54" + " " + "0");
            tvSchoolFollow.setText(ResourceHelper.getString(R.string.icon_follow) + "\u5173\u6ce8" + " " + "0");
            tvSchoolSame.setText(ResourceHelper.getString(R.string.icon_samequestion) + "\u540c\u95ee" + " " + "0");
        }
        return view;
    }

    /**
     * 刷新头视图
     */
    private void refreshHeaderView(final Question question) {

        // Starts empty, so a question without a sender reaches Glide with an empty string.
        String avatar = "";
        if (question.sender != null) {
            avatar = question.sender.icon;
        }
        // Only http URLs ending in ".." or "./" are rewritten through AttachHelper.getMiddleUrl;
        // every other value loads as it is.
        if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http") && (avatar.endsWith("..") || avatar.endsWith("./"))) {
            avatar = AttachHelper.getMiddleUrl(avatar);
        }
        Glide.with(this)
                .load(avatar)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .bitmapTransform(new CropCircleTransformation(this))
                .into(ivSchoolAvatar);
        tvSchoolName.setText(question.sender.userName);
        tvSchoolContent.setText(question.title);
        tvSchoolTime.setText(TimeUtils.millis2StringIschool(question.time, "yyyy-MM-dd HH:mm"));
        // Answer and follow counts above 99 are capped in the label, for example 150 shows "99+"
        // and 42 shows 42; the same-question count below is never capped.
        if (question.answerCount > 99) {
            tvSchoolAnswer.setText(ResourceHelper.getString(R.string.icon_answer) + " \u56de\u7b54 " + "99+");
        } else {
            tvSchoolAnswer.setText(ResourceHelper.getString(R.string.icon_answer) + " \u56de\u7b54 " + question.answerCount);
        }

        if (question.followCount > 99) {
            tvSchoolFollow.setText(ResourceHelper.getString(R.string.icon_follow) + " \u5173\u6ce8 " + "99+");
        } else {
            tvSchoolFollow.setText(ResourceHelper.getString(R.string.icon_follow) + " \u5173\u6ce8 " + question.followCount);
        }
        tvSchoolSame.setText(ResourceHelper.getString(R.string.icon_samequestion) + " \u540c\u95ee " + question.forwardCount);
        // Red marks a question the user already follows or has forwarded; the click handlers below
        // also read these flags to refuse repeats.
        if (question.isFollowed) {
            tvSchoolFollow.setTextColor(ResourceHelper.getColor(R.color.red));
        } else {
            tvSchoolFollow.setTextColor(ResourceHelper.getColor(R.color.white13));
        }

        if (question.isForward) {
            tvSchoolSame.setTextColor(ResourceHelper.getColor(R.color.red));
        } else {
            tvSchoolSame.setTextColor(ResourceHelper.getColor(R.color.white13));
        }

        // The more button, which leads to delete, is shown only on the user's own question.
        if (question.sender.uid == mUID) {
            tvSchoolOther.setVisibility(View.VISIBLE);
        } else {
            tvSchoolOther.setVisibility(View.GONE);
        }

        //事件响应
        tvSchoolFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果自己给自己关注自己的问题，不行
                if (question.sender.uid == mUID) {
                    Toasty.warning(QADetailActivity.this, ResourceHelper.getString(R.string.activity_ask_question_cannot_follow), Toast.LENGTH_SHORT).show();
                    return;
                }

                //如果关注过了，不重复关注
                if (question.isFollowed) {
                    Toasty.warning(QADetailActivity.this, ResourceHelper.getString(R.string.activity_ask_is_followed), Toast.LENGTH_SHORT).show();
                    return;
                }

                // On success the local followCount and isFollowed are updated and the label
                // rewritten without the 99+ cap used in the initial render.
                AppService.getInstance().followQuestionAsync(question.id, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }

                    @Override
                    public void onComplete(ApiResult apiResult) {
                        if (apiResult.resultCode == 0) {
                            question.followCount++;
                            question.isFollowed = true;
                            tvSchoolFollow.setTextColor(ResourceHelper.getColor(R.color.red));
                            tvSchoolFollow.setText(ResourceHelper.getString(R.string.icon_follow) + " \u5173\u6ce8 " + question.followCount);
                        } else {
                            Toasty.warning(QADetailActivity.this, apiResult.resultMsg, Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });
            }
        });

        // The forward itself happens on QAForwardActivity; this screen updates isForward and
        // forwardCount only when the forward_send_succeed broadcast arrives.
        tvSchoolSame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果自己给自己转发自己的问题，不行
                if (question.sender.uid == mUID) {
                    Toasty.warning(QADetailActivity.this, ResourceHelper.getString(R.string.activity_ask_question_cannot_forward), Toast.LENGTH_SHORT).show();
                    return;
                }

                //如果转发过了，不重复转发
                if (question.isForward) {
                    Toasty.warning(QADetailActivity.this, ResourceHelper.getString(R.string.activity_ask_is_forwarded), Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("qa_question", question);
                IntentUtil.newIntent(QADetailActivity.this, QAForwardActivity.class, map);
            }
        });

        tvSchoolOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOther();
            }
        });

        // The loop condition checks attachs for null, so a question without attachments yields an
        // empty photo list.
        ArrayList<String> photos = new ArrayList<String>();
        for (int i = 0; question.attachs != null && i < question.attachs.size(); i++) {
            photos.add(question.attachs.get(i));
        }


        // Tapping a thumbnail opens ImagesActivity with every photo plus the tapped position, so
        // the viewer can page through them all.
        ninePhotoLayout.setDelegate(new BGANinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
                Intent intent = new Intent(QADetailActivity.this, ImagesActivity.class);
                intent.putStringArrayListExtra("extra_images", photos);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        });

        ninePhotoLayout.setData(photos);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated like the title's left button, and returning true consumes the key so the
        // default handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent("com.welnoto.ischool.action.detail_closd");
            intent.putExtra("detail_back_data",question);
            BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //广播接受者
    class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Answer and reply successes both increment answerCount, rewrite its label and reload
            // page 0; a forward success marks the question forwarded, increments forwardCount and
            // notifies the adapter without rewriting the header label.
            String action = intent.getAction();
            if ("com.welnoto.ischool.action.answer_send_succeed".equals(action)) {
                question.answerCount++;
                tvSchoolAnswer.setText(ResourceHelper.getString(R.string.icon_answer) + " \u56de\u7b54 " + question.answerCount);
                getAnswerData(true);
            } else if ("com.welnoto.ischool.action.forward_send_succeed".equals(action)) {
                question.forwardCount++;
                question.isForward = true;
                mAdapter.notifyDataSetChanged();
            } else if ("com.welnoto.ischool.action.reply_send_succeed".equals(action)) {
                question.answerCount++;
                tvSchoolAnswer.setText(ResourceHelper.getString(R.string.icon_answer) + " \u56de\u7b54 " + question.answerCount);
                getAnswerData(true);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a receiver that was never created.
        if (sendReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendReceiver);
        }
    }

    //自己问题的更多操作（删除）
    private void selectOther() {
        // A one-entry menu; any item tapped opens the delete confirmation.
        List<String> list = new ArrayList<String>();
        list.add(ResourceHelper.getString(R.string.delete));

        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                new AlertDialog(QADetailActivity.this).builder().setTitle(
                        "\u8b66\u544a").setMsg("\u786e\u5b9a\u5220\u9664\u8fd9\u6761\u95ee\u9898\u5417\uff1f")
                        .setPositiveButton("\u786e\u8ba4\u5220\u9664", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the positive button calls deleteQuestion; the negative one
                                // takes no action of its own.
                                deleteQuestion(question.id);
                            }
                        }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                }).show();
            }
        }, list);
    }


    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(QADetailActivity.this, R.style.transparentFrameWindowStyle, listener, names);
        // The dialog is shown only when canUpdateUI allows it, but it is returned either way.
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    private void registerReceiver() {
        sendReceiver = new SendReceiver();
        // One receiver instance is registered for three actions; onReceive tells them apart by the
        // intent action.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.answer_send_succeed"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.reply_send_succeed"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.forward_send_succeed"));
    }

    //详细信息获取
    private void getDetailInfo(long questionId) {
        // Used for both the first load by id and pull-to-refresh; on success it replaces question
        // and then loads answers.
        AppService.getInstance().getQuestionDetailsAsync(questionId, new IAsyncCallback<ApiDataResult<Question>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                stopLoading();
                ToastyUtil.showError("\u6570\u636e\u83b7\u53d6\u5931\u8d25:" + errorInfo.error.getMessage());
                recycler.setRefreshing(false);
            }

            @Override
            public void onComplete(ApiDataResult<Question> questionApiDataResult) {
                if (questionApiDataResult != null) {
                    if (questionApiDataResult.resultCode == 0) {
                        // The field, header and adapter are all updated before
                        // getAnswerData(true), which returns early while question is null.
                        question = questionApiDataResult.data;

                        refreshHeaderView(question);

                        mAdapter.setQuestion(question);

                        getAnswerData(true);

                    } else {
                        // On failure the refresh spinner is stopped here, because getAnswerData,
                        // which would stop it, is not reached.
                        ToastyUtil.showWarning(questionApiDataResult.resultMsg);
                        recycler.setRefreshing(false);
                    }
                } else {
                    ToastyUtil.showWarning("\u6570\u636e\u83b7\u53d6\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
                    recycler.setRefreshing(false);
                }
                // Ends the loading shown in init on every completion path; onError ends it
                // separately.
                stopLoading();
            }
        });
    }

    private void deleteQuestion(long questionId) {
        // On success other screens are notified before finish; on failure an error is shown and
        // the screen stays open.
        AppService.getInstance().deleteQuestionAsync(questionId, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
            }

            @Override
            public void onComplete(ApiResult apiResult) {
                if (apiResult != null) {
                    if (apiResult.resultCode == 0) {
                        //通知详情页关闭，并标记已删除
                        Intent intent = new Intent("com.welnoto.ischool.action.detail_closd");
                        intent.putExtra("detail_back_data",question);
                        intent.putExtra("detail_back_is_delete",true);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

                        //广播：删除成功
                        Intent intentQADeleteSucceed = new Intent("com.welnoto.ischool.action.delete_send_succeed");
                        // Two separate delete actions and an EventBus CircleDeleteEvent are sent
                        // so that listeners on any of these channels learn of the deletion.
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intentQADeleteSucceed);
                        //广播：问题删除成功
                        Intent intentQADeleteQuestionSucceed = new Intent("com.welnoto.ischool.action.delete_quesation_delete_succeed");
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intentQADeleteQuestionSucceed);
                        //通过EventBus发送删除事件
                        EventBus.getDefault().post(new CircleDeleteEvent());

                        finish();
                    } else {
                        ToastyUtil.showError(apiResult.resultMsg);
                    }
                } else {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                }
            }
        });
    }

}
