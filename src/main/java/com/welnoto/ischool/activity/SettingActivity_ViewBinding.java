/*
 * Connects SettingActivity's layout to its fields and its onClick handler. The constructor looks
 * up each required view, casts it to the field's type and attaches a debouncing listener that
 * forwards clicks to target.onClick. The clickable views are also kept in this object's own
 * fields, because unbind must detach their listeners after clearing the activity's fields. unbind
 * may run only once; a second call throws.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mzxztech.ziyanshuyuanteacher.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private SettingActivity target;

  /**
   * Views holding click listeners, kept so unbind can remove them. For the protocol and privacy
   * rows these are the only references, since the activity has no fields for them.
   */
  private View btnSettingSmsView;
  private View btnSettingVersionView;
  private View btnSettingHelpView;
  private View btnSettingSuggestView;
  private View btnSettingAboutView;
  private View btnSettingSignoutView;
  private View btnSettingProtocolView;
  private View btnSettingPrivacyView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Without an explicit root, lookups search the whole window through its decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout or the view has another type. A
    // layout change that drops or retypes a view therefore fails here, when the binding is built.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.checkBoxSettingSound = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.checkBox_setting_sound, "field 'checkBoxSettingSound'", CheckBox.class);
    target.checkBoxSettingShock = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.checkBox_setting_shock, "field 'checkBoxSettingShock'", CheckBox.class);
    // The description names both the field and the method, so the error for a missing view
    // mentions both uses.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_sms, "field 'btnSettingSms' and method 'onClick'");
    target.btnSettingSms = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_sms, "field 'btnSettingSms'", CompositeButtonView.class);
    btnSettingSmsView = view;
    // DebouncingOnClickListener ignores further clicks on any bound view until the main thread has
    // posted its re-enable, so a double tap does not open a screen twice. doClick passes the
    // clicked view so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_version, "field 'btnSettingVersion' and method 'onClick'");
    target.btnSettingVersion = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_version, "field 'btnSettingVersion'", CompositeButtonView.class);
    btnSettingVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_help, "field 'btnSettingHelp' and method 'onClick'");
    target.btnSettingHelp = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_help, "field 'btnSettingHelp'", CompositeButtonView.class);
    btnSettingHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_suggest, "field 'btnSettingSuggest' and method 'onClick'");
    target.btnSettingSuggest = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_suggest, "field 'btnSettingSuggest'", CompositeButtonView.class);
    btnSettingSuggestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_about, "field 'btnSettingAbout' and method 'onClick'");
    target.btnSettingAbout = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_about, "field 'btnSettingAbout'", CompositeButtonView.class);
    btnSettingAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The sign-out view is cast to Button rather than CompositeButtonView; castView throws if the
    // layout holds another type.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_signout, "field 'btnSettingSignout' and method 'onClick'");
    target.btnSettingSignout = Utils.castView(view, com.welnoto.ischool.R.id.btn_setting_signout, "field 'btnSettingSignout'", Button.class);
    btnSettingSignoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layoutSettingSms = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_setting_sms, "field 'layoutSettingSms'", LinearLayout.class);
    // The protocol and privacy rows are looked up only to attach a listener; no activity field
    // receives them.
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_protocol, "method 'onClick'");
    btnSettingProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_setting_privacy, "method 'onClick'");
    btnSettingPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the target reference first, so a repeated call throws before touching anything. Then it
   * clears every activity field, and finally removes the listeners from the kept views and drops
   * them, so no click can reach the target afterwards.
   */
  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.checkBoxSettingSound = null;
    target.checkBoxSettingShock = null;
    target.btnSettingSms = null;
    target.btnSettingVersion = null;
    target.btnSettingHelp = null;
    target.btnSettingSuggest = null;
    target.btnSettingAbout = null;
    target.btnSettingSignout = null;
    target.layoutSettingSms = null;

    btnSettingSmsView.setOnClickListener(null);
    btnSettingSmsView = null;
    btnSettingVersionView.setOnClickListener(null);
    btnSettingVersionView = null;
    btnSettingHelpView.setOnClickListener(null);
    btnSettingHelpView = null;
    btnSettingSuggestView.setOnClickListener(null);
    btnSettingSuggestView = null;
    btnSettingAboutView.setOnClickListener(null);
    btnSettingAboutView = null;
    btnSettingSignoutView.setOnClickListener(null);
    btnSettingSignoutView = null;
    btnSettingProtocolView.setOnClickListener(null);
    btnSettingProtocolView = null;
    btnSettingPrivacyView.setOnClickListener(null);
    btnSettingPrivacyView = null;
  }
}
