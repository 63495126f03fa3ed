/*
 * Connects the question-posting screen's layout to its activity: the two-argument constructor
 * finds each required view under a root view, casts it to the field's type and stores it on the
 * target. It sends clicks on four of those views to the activity's single onClick method. Those
 * four views are also kept in this object's own fields so unbind can detach their listeners later.
 * Call unbind no more than once, after binding: it nulls the target's fields and the four
 * listeners, and a second call throws.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class QAQuestionActivity_ViewBinding implements Unbinder {
  private QAQuestionActivity target;

  private View view2131296481;

  private View view2131296480;

  private View view2131297704;

  private View view2131296482;

  @UiThread
  public QAQuestionActivity_ViewBinding(QAQuestionActivity target) {
    // The one-argument form uses the window's decor view as the root, so every lookup searches the
    // whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QAQuestionActivity_ViewBinding(final QAQuestionActivity target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.questionEdit = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.question_edit, "field 'questionEdit'", EditText.class);
    target.isCheck = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.is_check, "field 'isCheck'", CheckBox.class);
    // The raw View is fetched first because it is needed twice: once cast into the field and once
    // to attach the listener. If the view is missing, the description string goes into the
    // exception message.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_choice_class, "field 'btnChoiceClass' and method 'onClick'");
    target.btnChoiceClass = Utils.castView(view, com.welnoto.ischool.R.id.btn_choice_class, "field 'btnChoiceClass'", LinearLayout.class);
    view2131296481 = view;
    // ButterKnife's debouncing listener drops further clicks until the current one has been
    // handled, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four listeners call the same target method, so the activity has to tell the sources
        // apart by the view passed in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_choice_category, "field 'btnChoiceCategory' and method 'onClick'");
    target.btnChoiceCategory = Utils.castView(view, com.welnoto.ischool.R.id.btn_choice_category, "field 'btnChoiceCategory'", LinearLayout.class);
    view2131296480 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvQuestionClass = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_question_class, "field 'tvQuestionClass'", TextView.class);
    target.tvQuestionCategory = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_question_category, "field 'tvQuestionCategory'", TextView.class);
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.send_topic_pics, "field 'sendTopicPics' and method 'onClick'");
    target.sendTopicPics = Utils.castView(view, com.welnoto.ischool.R.id.send_topic_pics, "field 'sendTopicPics'", IconTextView.class);
    view2131297704 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_choice_photo, "field 'btnChoicePhoto' and method 'onClick'");
    target.btnChoicePhoto = Utils.castView(view, com.welnoto.ischool.R.id.btn_choice_photo, "field 'btnChoicePhoto'", LinearLayout.class);
    view2131296482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPhotosSnpl = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.snpl_moment_add_photos, "field 'mPhotosSnpl'", BGASortableNinePhotoLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled first, so a repeated unbind finds
    // null and throws instead of clearing the views twice.
    QAQuestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.questionEdit = null;
    target.isCheck = null;
    target.btnChoiceClass = null;
    target.btnChoiceCategory = null;
    target.tvQuestionClass = null;
    target.tvQuestionCategory = null;
    target.sendTopicPics = null;
    target.btnChoicePhoto = null;
    target.mPhotosSnpl = null;

    // Removing the listeners drops the views' references to the anonymous listeners, and through
    // them to the activity.
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296480.setOnClickListener(null);
    view2131296480 = null;
    view2131297704.setOnClickListener(null);
    view2131297704 = null;
    view2131296482.setOnClickListener(null);
    view2131296482 = null;
  }
}
