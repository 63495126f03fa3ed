package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityAquareActivity;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.adapter.ActivityAdapter;
import com.welnoto.ischool.adapter.QuestionListViewAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.EventModel;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.FullyLinearLayoutManager;
import com.welnoto.ischool.view.ListViewForScrollView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学院类，主要显示校园活动数据和问答数据列表
 */
public class SchoolFragment extends FragmentBase {
    private SendReceiver sendReceiver;
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.btn_activity)
    LinearLayout btnActivity;
    @BindView(R.id.btn_QA)
    LinearLayout btnQA;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tv_school_activity_whole)
    TextView tvSchoolActivityWhole;
    @BindView(R.id.tv_school_QA_whole)
    TextView tvSchoolQAWhole;
    @BindView(R.id.recycler_act)
    RecyclerView recyclerAct;
    @BindView(R.id.recycler_qa)
    ListViewForScrollView recyclerQa;
    @BindView(R.id.layout_school_activity_no)
    LinearLayout layoutSchoolActivityNo;
    @BindView(R.id.layout_school_qa_no2)
    LinearLayout layoutSchoolQaNo;
    @BindView(R.id.layout_school_act)
    LinearLayout layoutSchoolAct;
    @BindView(R.id.layout_school_qa)
    LinearLayout layoutSchoolQa;
    private long mUID = -1;

    private ActivityAdapter actAdapter;
    private QuestionListViewAdapter qaAdapter;

    private List<EventModel> actList = new ArrayList<EventModel>();
    private List<Question> qaList = new ArrayList<>();

    /**
     * 更新信息
     */
    @Override
    public void updateNewMessageCount(int count) {
        // A count above zero shows the badge with that number. Zero or less writes the number and
        // then hides the badge.
        if (titleBar != null) {

            if (count > 0) {
                titleBar.setLeftItemVisible(true);
                titleBar.setLeftNumText(String.valueOf(count));
            } else {
                titleBar.setLeftNumText(String.valueOf(count));
                titleBar.setLeftItemVisible(false);
            }
        }
    }

    @Override
    public void updateNewMessageCount() {
        if (titleBar != null) {
            // Adds one to whatever number the badge shows now, for a single new push event. The
            // badge is shown even if it was hidden.
            int leftNum = titleBar.getLeftNum();
            leftNum = leftNum + 1;
            titleBar.setLeftNumText(String.valueOf(leftNum));
            titleBar.setLeftItemVisible(true);
        }
    }

    private static SchoolFragment schoolFragment;

    /**
     * Returns one shared instance held in a static field. Every caller gets the same fragment, and
     * its lists and receiver are kept across calls.
     */
    public static SchoolFragment newInstance() {
        if (schoolFragment == null) {
            schoolFragment = new SchoolFragment();
        }
        return schoolFragment;
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_school2;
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
    protected void init(Bundle savedInstanceState) {

        // Status bar height is applied only on API 21 and up; below that the title bar keeps its
        // default top offset.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            titleBar.setStatusBarHeight(ScreenUtil.getStatusBarHeight(getActivity()));
        }
        titleBar.setTitle(R.string.tab2);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_main_message));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动消息Activity
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });

        // mUID stays -1 when there is no service instance or no signed-in user, and that -1 is
        // what the question adapter receives.
        if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
            mUID = AppService.getInstance().getCurrentUser().uid;
        }

        // The outer scroll view takes focus and the embedded question list gives it up. Without
        // this the list can grab focus when its data arrives and make the page jump.
        scrollView.setFocusable(true);
        recyclerQa.setFocusable(false);

        actAdapter = new ActivityAdapter(R.layout.layout_item_school_activity, getActivity(), actList);
        qaAdapter = new QuestionListViewAdapter(qaList, getActivity(), mUID);

        recyclerAct.setLayoutManager(new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        recyclerAct.setAdapter(actAdapter);
        recyclerQa.setAdapter(qaAdapter);

        // The receiver is registered before the first loads start, so a question or answer sent
        // while those requests are in flight still reaches this fragment.
        registerReceiver();

        getActivityData();
        getQAData();

        // This asks for the unread count to be pushed again, so the title badge is filled in on
        // first show rather than waiting for the next message.
        RecentMessageActivity.updateMessageNewCount();

    }

    private void getActivityData() {
        // Asks for the first page with two events. Results are appended to actList and never
        // cleared, so each later call adds to the list.
        AppService.getInstance().getSxActivitysAsync(0, 2, -1, new AsyncCallbackWrapper<ApiDataResult<EventList>>() {
            @Override
            public void onComplete(ApiDataResult<EventList> result) {
                // A nonzero resultCode shows the server message as an error toast, and the list is
                // left unchanged.
                if (result.resultCode != 0) {
                    Toasty.error(getActivity(), result.resultMsg, Toast.LENGTH_SHORT, true).show();
                } else {
                    // A missing payload or event list returns early, and super.onComplete is never
                    // reached on this path.
                    if (result.data == null || result.data.events == null) {
                        return;
                    }

                    actList.addAll(result.data.events);

                    // The empty-state panel is only ever hidden here, never shown again, so it
                    // stays hidden even after a reload that returns nothing.
                    if (actList.size() > 0) {
                        layoutSchoolActivityNo.setVisibility(View.GONE);
                    }
                    // Showing new items can give the question list focus again, so focus is
                    // dropped once more before the adapter refreshes.
                    recyclerQa.setFocusable(false);
                    actAdapter.notifyDataSetChanged();

                    super.onComplete(result);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                super.onError(errorInfo);
            }
        });
    }

    private void getQAData() {
        // Requests page 0 with size 2. The home panel never shows more than two questions.
        int pageIndex = 0;
        int pageSize = 2;

        IAsyncCallback<ApiDataResult<QuestionList>> callBack = new IAsyncCallback<ApiDataResult<QuestionList>>() {
            @Override
            public void onComplete(ApiDataResult<QuestionList> rsl) {
                if (rsl.resultCode == 0) {
                    // 向List中填充数据
                    if (rsl.data.questions.size() > 0) {
                        layoutSchoolQaNo.setVisibility(View.GONE);
                    }
                    // The list is cleared before refilling, so a reload after a send or delete
                    // replaces the rows instead of adding to them.
                    qaList.clear();
                    // Any reply with more than two questions is cut to the first two. For example,
                    // 5 returned gives 2 shown.
                    if (rsl.data.questions.size() > 2) {
                        qaList.add(rsl.data.questions.get(0));
                        qaList.add(rsl.data.questions.get(1));
                    } else {
                        qaList.addAll(rsl.data.questions);
                    }

                    recyclerQa.setFocusable(false);

                    qaAdapter.notifyDataSetChanged();

                } else {
                    Toasty.error(SchoolFragment.this.getActivity(), rsl.resultMsg, Toast.LENGTH_SHORT, true).show();
                }
            }

            // Network errors are ignored: no toast is shown, and the list keeps its old rows.
            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
            }
        };

        AppService.getInstance().getQuestionListAsync(pageIndex, pageSize, callBack);
    }

    @OnClick({R.id.btn_activity, R.id.btn_QA, R.id.tv_school_activity_whole, R.id.tv_school_QA_whole})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_activity: {
                IntentUtil.newIntent(getActivity(), ActivityAquareActivity.class);
                break;
            }
            case R.id.btn_QA: {
                IntentUtil.newIntent(getActivity(), QACommunityActivity.class);
                break;
            }
            case R.id.tv_school_activity_whole: {
                IntentUtil.newIntent(getActivity(), ActivityAquareActivity.class);
                break;
            }
            case R.id.tv_school_QA_whole: {
                IntentUtil.newIntent(getActivity(), QACommunityActivity.class);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The local receiver is unregistered only here. Because the instance is shared, it stays
        // registered until the fragment itself is destroyed.
        super.onDestroy();

        if (sendReceiver != null)
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendReceiver);
    }

    private class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A new question or a deletion triggers a full reload of the two shown questions.
            // Answer, forward and detail events instead patch one row in place.
            if ("com.welnoto.ischool.action.qusetion_send_succeed".equals(action)) {
                getQAData();
            } else if ("com.welnoto.ischool.action.answer_send_succeed".equals(action)) {
                Question backData = (Question) intent.getSerializableExtra("answer_back_data");
                if (backData != null) {
                    // Rows are matched by id. If the question is not among the shown rows, pos is
                    // -1, nothing changes, and the adapter is still refreshed.
                    int pos = getListPosition(backData);
                    if (pos >= 0) {
                        qaList.get(pos).answerCount++;
                    }
                    qaAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.forward_send_succeed".equals(action)) {
                Question backData = (Question) intent.getSerializableExtra("forward_back_data");
                if (backData != null) {
                    int pos = getListPosition(backData);
                    if (pos >= 0) {
                        qaList.get(pos).forwardCount++;
                        // Forwarding also marks the question as followed locally, without a server
                        // reload.
                        qaList.get(pos).isFollowed = true;
                    }
                    qaAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.detail_closd".equals(action)) {
                Question backData = (Question) intent.getSerializableExtra("detail_back_data");
                if (backData != null) {
                    int pos = getListPosition(backData);
                    if (pos >= 0) {
                        // On closing the detail view, follow state and count are copied from the
                        // returned copy, because it reflects changes made on that screen.
                        qaList.get(pos).followCount = backData.followCount;
                        qaList.get(pos).isFollowed = backData.isFollowed;
                    }
                    qaAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischoo.activity.messageactivity.new_msg".equals(action)) {
                // If the count extra is missing it defaults to 0, which hides the badge.
                int num = intent.getIntExtra("com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count", 0);
                updateNewMessageCount(num);
            } else if ("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount".equals(action)) {
                updateNewMessageCount();
            } else if ("com.welnoto.ischool.action.delete_send_succeed".equals(action)) {
                getQAData();
            }
        }

    }

    private void registerReceiver() {
        sendReceiver = new SendReceiver();
        // Each action gets its own filter, so the same receiver is added once per filter. The two
        // message actions share one filter.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.qusetion_send_succeed"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.answer_send_succeed"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.forward_send_succeed"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.detail_closd"));
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.delete_send_succeed"));
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        iFilter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, iFilter);
    }

    private int getListPosition(Question data) {
        int pos = -1;
        for (int i = 0; i < qaList.size(); i++) {
            // Question ids are compared with ==, which compares values only if id is a primitive.
            if (((Question) qaList.get(i)).id == data.id) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
