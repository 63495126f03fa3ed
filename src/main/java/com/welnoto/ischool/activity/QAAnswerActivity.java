/*
 * Lets the user write and publish an answer to a question passed in through the launching Intent.
 * init wires the title-bar buttons, reads the Question from the "qa_question" extra, keeps the
 * keyboard open and fills in the sender's avatar, the sender's name and the question title. The
 * release button runs sendAnswer, which posts the trimmed text through AppService. When the result
 * code is 0, it raises the question's answer count, broadcasts the question locally and closes.
 * The title-bar back button and the hardware Back key both open a confirmation dialog before
 * finishing.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.NoviceTaskBase;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.TitleView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class QAAnswerActivity extends ActivityBase {
    @BindView(R.id.iv_answer_avatar)
    ImageView ivAnswerAvatar;
    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.answer_edit)
    EditText answerEdit;
    @BindView(R.id.iv_answer_name)
    TextView ivAnswerName;
    @BindView(R.id.tv_question)
    TextView tvQuestion;


    /**
     * The question being answered, set in init from the launching Intent. sendAnswer reads its id,
     * and on success it changes answerCount and sends this same object in the broadcast.
     */
    private Question question;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_answer;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        titleBar.setTitle(R.string.answer);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });

        titleBar.setRightButtonText(getResourceString(R.string.release));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAnswer();
            }
        });

        // Must run before the avatar, name and title lines below, which all dereference question
        // and its sender.
        question = (Question) getIntent().getSerializableExtra("qa_question");
        answerEdit.requestFocus();
        answerEdit.setFocusable(true);
        answerEdit.setFocusableInTouchMode(true);
        answerEdit.requestFocus();
        // Asks for the soft keyboard to be shown whenever this window gets focus, so the user can
        // type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        String srcurl= question.sender.icon;
        // Only URLs that start with "http" and end in one of the two listed suffixes are rewritten
        // through AttachHelper.getMiddleUrl. Any other value, including an empty one, goes to
        // Glide unchanged, and if the load fails Glide shows def_user_icon.
        if (!TextUtils.isEmpty(srcurl)
                && srcurl.startsWith("http")
                && (srcurl.endsWith("..")
                || srcurl.endsWith("./"))){
            srcurl= AttachHelper.getMiddleUrl(srcurl);

        }
        Glide.with(this)
                .load(srcurl)
                .placeholder(R.drawable.def_user_icon)//加载占位符
                .error(R.drawable.def_user_icon)//加载出错占位符
                .bitmapTransform(new CropCircleTransformation(this))
                .crossFade(500)
                .into(ivAnswerAvatar);

        ivAnswerName.setText(question.sender.userName);
        tvQuestion.setText(question.title);


    }


    /**
     * The positive button finishes the activity and drops the typed text. The negative button's
     * listener does nothing, so the dialog only closes and editing goes on.
     */
    private void showQuitDialog() {
        new com.welnoto.ischool.view.AlertDialog(this).builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                .setNegativeButton("取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
    }

    private void sendAnswer() {
        // Because of the trim, input made only of spaces or newlines counts as empty and is
        // rejected below without a network call.
        String answer=answerEdit.getText().toString().trim();
        if (answer.isEmpty()){
            Toasty.warning(QAAnswerActivity.this,"回答内容不能为空！",Toast.LENGTH_SHORT, true).show();
            return;
        }
        AppService.getInstance().answerQuestionAsync(question.id, answer, 0, new IAsyncCallback<ApiDataResult<NoviceTaskBase>>() {
            @Override
            public void onComplete(ApiDataResult<NoviceTaskBase> noviceTaskBaseApiDataResult) {
                // A null result, or any nonzero resultCode, leaves the screen open. A nonzero code
                // shows the returned resultMsg as a warning toast.
                if (noviceTaskBaseApiDataResult!=null){
                    if (noviceTaskBaseApiDataResult.resultCode==0){
                        // Raised on the question object before the broadcast so receivers get the
                        // new count, for example 3 becomes 4.
                        question.answerCount+=1;
                        Intent intent=new Intent("com.welnoto.ischool.action.answer_send_succeed");
                        intent.putExtra("answer_back_data",question);
                        // Sent as a local broadcast, so only receivers registered inside this app
                        // receive the updated question.
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                        finish();
                    }else {
                        Toasty.warning(QAAnswerActivity.this,noviceTaskBaseApiDataResult.resultMsg,Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to consume Back so the system does not finish the activity; only the
        // dialog's confirm button does. Other keys get the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
