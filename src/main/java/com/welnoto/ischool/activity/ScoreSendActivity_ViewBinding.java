/*
 * Looks up the six views that ScoreSendActivity uses: the title bar, the recipient label and its
 * layout, the comment editor, the template container and the send-type radio group. It stores them
 * in the activity's fields and sets those fields back to null on unbind. The one-argument
 * constructor searches the activity's window, and the two-argument one searches a given root view.
 * Each lookup requires its view to exist and have the stated type, and the description string
 * names the field in any failure message.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.TitleView;

public class ScoreSendActivity_ViewBinding implements Unbinder {
  private ScoreSendActivity target;

  @UiThread
  public ScoreSendActivity_ViewBinding(ScoreSendActivity target) {
    // Uses the window's decor view as the search root, so every id in the activity layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreSendActivity_ViewBinding(ScoreSendActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    // The other ids come from a different R class than the title bar's id, so both resource sets
    // must define their views in this layout.
    target.tvMassAccept = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_mass_accept, "field 'tvMassAccept'", TextView.class);
    target.layoutMassAccept = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_mass_accept, "field 'layoutMassAccept'", LinearLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.editText, "field 'editText'", EditText.class);
    target.commentTemplateLayout = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.comment_template_layout, "field 'commentTemplateLayout'", LinearLayout.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreSendActivity target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the activity from keeping references to views after unbinding.
    target.titleBar = null;
    target.tvMassAccept = null;
    target.layoutMassAccept = null;
    target.editText = null;
    target.commentTemplateLayout = null;
    target.radioGroup = null;
  }
}
