/*
 * Screen for forwarding a question to a class group with an added comment. init reads the question
 * from the launching Intent and takes the last selected group as the default target. It fills the
 * preview and starts an asynchronous load of the user's groups into groupsList. Tapping the class
 * row opens a dialog over that list to change the target group. The title bar's release button
 * runs sendForward. That method validates the comment and calls the forward API. On success it
 * marks the question as forwarded, sends it in a local broadcast and closes the screen.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class QAForwardActivity extends ActivityBase {


    @BindView(R.id.attcch_forward_image)
    ImageView attcchForwardImage;
    @BindView(R.id.attcch_forward_summary)
    TextView attcchForwardSummary;
    @BindView(R.id.tv_question_class)
    TextView tvQuestionClass;
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.btn_choice_class)
    LinearLayout btnChoiceClass;
    @BindView(R.id.question_edit)
    EditText questionEdit;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Filled in place by getGroupsList; each dialog built in onClick wraps this same list. It
     * shows whatever has loaded so far, and stays empty if loading returns nothing.
     */
    private List<Group> groupsList = new ArrayList<>();
    /**
     * Updated in place after a successful forward and sent back as the broadcast payload.
     */
    private Question question;
    /**
     * Forward target: starts as the last selected group and is replaced by a dialog choice; its
     * gid is what sendForward sends.
     */
    private Group group;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_forward;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.forward);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.release));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForward();
            }
        });

        // Focuses the editor and forces the soft keyboard to stay visible, so the comment can be
        // typed as soon as the screen opens.
        questionEdit.requestFocus();
        questionEdit.setFocusable(true);
        questionEdit.setFocusableInTouchMode(true);
        questionEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The launching Intent must carry a Question under "qa_question": getSerializableExtra
        // gives null when it is absent, and the title lookup below would then throw. The last
        // selected group is dereferenced at once as well, so it must be non-null.
        question = (Question) getIntent().getSerializableExtra("qa_question");
        group = RuntimeConfig.getInstance().getLastSelectedGroup();
        tvQuestionClass.setText(group.nickName);
        attcchForwardImage.setImageResource(R.drawable.share);
        attcchForwardSummary.setText(question.title);

        // Returns immediately; groups arrive later through the callback, so an early dialog may
        // show an empty list.
        getGroupsList();
    }

    @OnClick(R.id.btn_choice_class)
    public void onClick() {
        double scale = 0.8;
        // Dialog width is 80% of the screen width, truncated by the int cast; for example 0.8 ×
        // 1080 px gives 864 px.
        double windowWidth = scale * ScreenUtil.getScreenWidth(this);
        ListDialog categoryDialog = new ListDialog(QAForwardActivity.this);
        categoryDialog.getWindow().setLayout((int) windowWidth,
                WindowManager.LayoutParams.WRAP_CONTENT);
        categoryDialog.setTitle("我的全部班级");
        categoryDialog.setContentListAdapter(new BaseListAdapter<Group>(this, groupsList, R.layout.layout_item_list) {
            @Override
            public void convert(BaseListViewHolder holder, Group entity, int position) {
                holder.setText(R.id.textView, entity.nickName);
            }
        });
        categoryDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Reads the Group back from the adapter by position, so the target is exactly the
                // row shown; the label and field then change together.
                Group categoryEntity = (Group) parent.getAdapter().getItem(position);
                group = categoryEntity;
                tvQuestionClass.setText(categoryEntity.nickName);
                categoryDialog.dismiss();
            }
        });
        categoryDialog.show();
    }

    /**
     * 转发消息
     */
    private void sendForward() {
        String content = questionEdit.getText().toString();
        // Only a zero-length comment is rejected; whitespace-only text passes this check and is
        // sent.
        if (content.isEmpty()) {
            ToastyUtil.showError(ResourceHelper.getString(R.string.activity_ask_forward_content_prompt));
            return;
        }
        // The loading indicator is stopped on every callback path: success, server error, null
        // result and onError.
        showLoading(this);
        AppService.getInstance().forwardQuestionAsync(question.id, group.gid, content, new IAsyncCallback<ApiDataResult<Long>>() {
            @Override
            public void onComplete(ApiDataResult<Long> result) {
                if (result != null) {
                    // resultCode 0 is success; any other code shows the server's resultMsg and
                    // keeps the screen open for a retry.
                    if (result.resultCode == 0) {
                        // The local copy is updated before broadcasting, so receivers get the
                        // forwarded flag and the count raised by one. Receivers must use the same
                        // action string and extra key.
                        question.isForward = true;
                        question.forwardCount++;
                        // 转发成功，发送本地广播通知转发状态更新
                        Intent intent = new Intent("com.welnoto.ischool.action.forward_send_succeed");
                        intent.putExtra("forward_back_data", question);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                        QAForwardActivity.this.finish();
                    } else {
                        ToastyUtil.showError(result.resultMsg);
                    }
                } else {
                    // A null result is treated as a network or data failure.
                    ToastyUtil.showError("数据出错请检查网络！");
                }
                stopLoading();
            }

            @Override
            public void onError(ErrorInfo error) {
                stopLoading();
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
            }
        });
    }

    private void getGroupsList() {
        // With no current user database nothing is loaded, and the group dialog stays empty.
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null) {
            userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onComplete(List<Group> groups) {
                    // A null or empty reply leaves the current list untouched rather than clearing
                    // it.
                    if (groups == null || groups.size() == 0)
                        return;
                    // Clear then addAll replaces the contents without swapping the list instance
                    // that dialogs are built on.
                    groupsList.clear();
                    groupsList.addAll(groups);
                }

                @Override
                public void onError(ErrorInfo error) {

                }
            });
        }
    }
}
