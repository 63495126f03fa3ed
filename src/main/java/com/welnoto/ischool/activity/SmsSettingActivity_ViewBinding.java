/*
 * Wires the views of SmsSettingActivity to its annotated fields and clears them again on unbind,
 * using Butter Knife's helpers. The one-argument constructor searches the window's decor view,
 * while the two-argument one searches any given root view.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

public class SmsSettingActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which uses null here to detect a second call.
   */
  private SmsSettingActivity target;

  @UiThread
  public SmsSettingActivity_ViewBinding(SmsSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmsSettingActivity_ViewBinding(SmsSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from the layout or the
    // view has another type, so the layout and the field types must stay in step.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.sms_set_title, "field 'mTitleView'", TitleView.class);
    target.mCheckTeacherSign = Utils.findRequiredViewAsType(source, R.id.sms_set_check_teacher_sign, "field 'mCheckTeacherSign'", CheckBox.class);
    target.mCheckStudentSign = Utils.findRequiredViewAsType(source, R.id.sms_set_check_student_sign, "field 'mCheckStudentSign'", CheckBox.class);
    target.mRadioSendNow = Utils.findRequiredViewAsType(source, R.id.sms_set_radio_send_now, "field 'mRadioSendNow'", RadioButton.class);
    target.mRadioSendTime = Utils.findRequiredViewAsType(source, R.id.sms_set_radio_send_time, "field 'mRadioSendTime'", RadioButton.class);
    target.mItemDate = Utils.findRequiredViewAsType(source, R.id.sms_set_date, "field 'mItemDate'", LinearLayoutListItemView.class);
    target.mItemTime = Utils.findRequiredViewAsType(source, R.id.sms_set_time, "field 'mItemTime'", LinearLayoutListItemView.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.sms_set_radioGroup, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmsSettingActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the activity release its view tree; after this, the fields
    // must not be used.
    target.mTitleView = null;
    target.mCheckTeacherSign = null;
    target.mCheckStudentSign = null;
    target.mRadioSendNow = null;
    target.mRadioSendTime = null;
    target.mItemDate = null;
    target.mItemTime = null;
    target.mRadioGroup = null;
  }
}
