/*
 * Binds each answer on a question's detail page: avatar, name, time and content. Answers that
 * reply to someone are prefixed with "回复 name：". Tapping an answer opens QAReplyActivity with that
 * answer and the question. Nothing happens before setQuestion is called, and the current user
 * can't reply to their own answer.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.QAReplyActivity;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题详情页的回答列表，点别人的回答可以回复
 */
public class QADetailAdapter extends BaseRecyclerAdapter<QuestionAnswer> {

    private Context mContext;
    /**
     * The current user's id, compared with each sender to block replies to oneself.
     */
    private long mUID;
    /**
     * Set later through setQuestion, and null until then.
     */
    private Question mQuestion;

    public QADetailAdapter(Context context, List<QuestionAnswer> list, long uid) {
        super(context, list, R.layout.layout_item_qa_answer);
        mContext = context;
        mUID = uid;
    }

    public void setQuestion(Question question) {
        mQuestion = question;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final QuestionAnswer item, int position, boolean isScrolling) {
        // With no icon the avatar is left as it is.
        if (item.sender.icon != null) {
            holder.setCircleAvatarByUrl(R.id.answer_item_avatar, item.sender.icon);
        }
        holder.setText(R.id.answer_item_name, item.sender.userName);
        holder.setText(R.id.answer_item_time, TimeUtils.millis2StringIschool(item.time));
        if (item.replyUser != null) {
            holder.setText(R.id.answer_item_content, "回复 " + item.replyUser.userName + "：" + item.content);
        } else {
            holder.setText(R.id.answer_item_content, item.content);
        }
        holder.setViewOnClickListener(R.id.answer_item_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the question is set, taps are ignored because QAReplyActivity needs it.
                if (mQuestion == null) {
                    return;
                }
                // The sender's uid is compared with the user id given to the constructor.
                if (item.sender.uid == mUID) {
                    ToastyUtil.showWarning("不能回复自己的回答");
                    return;
                }
                // Both the answer being replied to and its question go to the reply page as
                // extras.
                Map<String, Object> map = new HashMap<>();
                map.put("qa_answer_reply", item);
                map.put("qa_question", mQuestion);
                IntentUtil.newIntent(mContext, QAReplyActivity.class, map);
            }
        });
    }
}
