/*
 * Binds the QAAnswerActivity view fields to views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view. The two-argument constructor looks up
 * each id under the given root. unbind nulls every field and throws if it is called a second time.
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

public class QAAnswerActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, which is how a repeated unbind
   * is detected.
   */
  private QAAnswerActivity target;

  @UiThread
  public QAAnswerActivity_ViewBinding(QAAnswerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QAAnswerActivity_ViewBinding(QAAnswerActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view is not of the given class; the
    // quoted text names the field in that error.
    target.ivAnswerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_answer_avatar, "field 'ivAnswerAvatar'", ImageView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, com.mzxztech.ziyanshuyuanteacher.R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.answerEdit = Utils.findRequiredViewAsType(source, R.id.answer_edit, "field 'answerEdit'", EditText.class);
    target.ivAnswerName = Utils.findRequiredViewAsType(source, R.id.iv_answer_name, "field 'ivAnswerName'", TextView.class);
    target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QAAnswerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second unbind fails the null check above.
    this.target = null;

    target.ivAnswerAvatar = null;
    target.titleBar = null;
    target.answerEdit = null;
    target.ivAnswerName = null;
    target.tvQuestion = null;
  }
}
