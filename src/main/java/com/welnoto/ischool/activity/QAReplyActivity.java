/*
 * Lets the user reply to an existing answer on a question. init reads the answer and the question
 * from the starting intent. It then shows the answer sender's avatar, name and text, and opens the
 * keyboard on the reply box. The right title button calls sendAnswer, which posts the text through
 * AppService addressed to that sender. A zero result code sends a local reply-sent broadcast and
 * closes the screen; any other code shows the server's message.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class QAReplyActivity extends ActivityBase {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_answer;
    }

    @BindView(R.id.iv_answer_name)
    TextView ivAnswerName;

    @BindView(R.id.answer_edit)
    EditText answerEdit;

    @BindView(R.id.tv_question)
    TextView tvQuestion;

    @BindView(R.id.iv_answer_avatar)
    ImageView ivAnswerAvatar;

    @BindView(com.mzxztech.ziyanshuyuanteacher.R.id.titleBar)
    TitleView titleBar;

    /**
     * Answer being replied to; it supplies the hint name, avatar URL, displayed text and recipient
     * uid.
     */
    private QuestionAnswer answer;
    /**
     * Only the question's id is used, as the target of the API call.
     */
    private Question question;

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.reply);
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
                sendAnswer();
            }
        });

        Intent intent = getIntent();
        // Both extras must be present: the hint line below dereferences answer.sender at once, and
        // sendAnswer reads question.id.
        answer = (QuestionAnswer) intent.getSerializableExtra("qa_answer_reply");
        question = (Question) intent.getSerializableExtra("qa_question");
        answerEdit.setHint("回复："+answer.sender.userName);
        answerEdit.requestFocus();
        answerEdit.setFocusable(true);
        answerEdit.setFocusableInTouchMode(true);
        answerEdit.requestFocus();
        // Asks for the soft keyboard to be shown when this window gains focus, so the reply box is
        // ready for typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        String url = answer.sender.icon;
        // Only URLs starting with "http" are candidates for rewriting; any other value goes to
        // Glide unchanged, where the error drawable covers a failed load.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            boolean doScale = url.endsWith("..") || url.endsWith("./");
            if (doScale) {
                url = AttachHelper.getMiddleUrl(url);
            }
        }
        // The avatar is cropped to a circle and faded in over 500 ms, with the default user icon
        // shown while loading and on failure.
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.def_user_icon)
                .error(R.drawable.def_user_icon)
                .bitmapTransform(new CropCircleTransformation(this))
                .crossFade(500)
                .into(ivAnswerAvatar);
        ivAnswerName.setText(answer.sender.userName);
        // The text shown under the sender is the answer's content, not the question's.
        tvQuestion.setText(answer.content);
    }

    private void sendAnswer() {
        String content = answerEdit.getText().toString();
        // Only a zero-length string is rejected; text made only of spaces passes and is sent.
        if (content.isEmpty()){
            Toasty.warning(QAReplyActivity.this, "回答内容不能为空！", Toast.LENGTH_SHORT, true).show();
            return;
        }
        // The reply is addressed to the answer's sender uid.
        AppService.getInstance().answerQuestionAsync(question.id, content, answer.sender.uid, new IAsyncCallback<ApiDataResult<NoviceTaskBase>>() {
            @Override
            public void onError(ErrorInfo error) {
                // On a request error only a generic prompt is shown; the screen stays open with
                // the typed text, so the user can press release again.
                ToastyUtil.showWarning(ResourceHelper.getString(R.string.error_prompt));
            }

            @Override
            public void onComplete(ApiDataResult<NoviceTaskBase> data) {
                // A null result is ignored without any message, and the screen stays open.
                if (data != null) {
                    if (data.resultCode == 0) {
                        // The local broadcast reaches only receivers in this process that are
                        // registered for this action string.
                        Intent intent = new Intent("com.welnoto.ischool.action.reply_send_succeed");
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                        finish();
                    } else {
                        Toasty.warning(QAReplyActivity.this, data.resultMsg, Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });
    }


}
