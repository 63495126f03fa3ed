/*
 * Assigns five views of the reply screen's layout to QAReplyActivity's bound fields. No click
 * listeners are attached here, so unbind only clears those fields.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class QAReplyActivity_ViewBinding implements Unbinder {
  private QAReplyActivity target;

  @UiThread
  public QAReplyActivity_ViewBinding(QAReplyActivity target) {
    // The decor view is used as the root, so the ids are looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QAReplyActivity_ViewBinding(QAReplyActivity target, View source) {
    this.target = target;

    target.ivAnswerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_answer_avatar, "field 'ivAnswerAvatar'", ImageView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, com.mzxztech.ziyanshuyuanteacher.R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.answerEdit = Utils.findRequiredViewAsType(source, R.id.answer_edit, "field 'answerEdit'", EditText.class);
    target.ivAnswerName = Utils.findRequiredViewAsType(source, R.id.iv_answer_name, "field 'ivAnswerName'", TextView.class);
    target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QAReplyActivity target = this.target;
    // The target is nulled before its fields are cleared, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAnswerAvatar = null;
    target.titleBar = null;
    target.answerEdit = null;
    target.ivAnswerName = null;
    target.tvQuestion = null;
  }
}
