/*
 * Connects SchoolActivity's annotated fields to views found under a source view, and routes clicks
 * on the school name and its arrow to changeSchool. The one-argument constructor uses the activity
 * window's decor view as the source. unbind reverses everything: it clears the target, nulls every
 * bound field and removes both click listeners, so it can run only once per binding.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.TitleView;

public class SchoolActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind, which is how a second unbind is detected.
   */
  private SchoolActivity target;

  /**
   * Holds the school name text view so unbind can remove its click listener.
   */
  private View view2131297613;

  /**
   * Holds the arrow view next to the name so unbind can remove its click listener.
   */
  private View view2131297612;

  @UiThread
  public SchoolActivity_ViewBinding(SchoolActivity target) {
    // Binds against the whole window content, so every id below must exist somewhere in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SchoolActivity_ViewBinding(final SchoolActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleView'", TitleView.class);
    // The name text is both a field and a click target, so it is looked up once as a plain View,
    // cast for the field, kept for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.school_name_text, "field 'mSchoolNameText' and method 'changeSchool'");
    target.mSchoolNameText = Utils.castView(view, R.id.school_name_text, "field 'mSchoolNameText'", TextView.class);
    view2131297613 = view;
    // Taps on the name open the school chooser.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSchool();
      }
    });
    target.mSchoolIcon = Utils.findRequiredViewAsType(source, R.id.school_icon, "field 'mSchoolIcon'", CircleImageView.class);
    target.mSchoolMotto = Utils.findRequiredViewAsType(source, R.id.school_motto, "field 'mSchoolMotto'", TextView.class);
    target.mSchoolBanner = Utils.findRequiredViewAsType(source, R.id.school_banner, "field 'mSchoolBanner'", ImageView.class);
    target.mItem1RL = Utils.findRequiredViewAsType(source, R.id.item1, "field 'mItem1RL'", RelativeLayout.class);
    target.mItem2RL = Utils.findRequiredViewAsType(source, R.id.item2, "field 'mItem2RL'", RelativeLayout.class);
    target.mItem3RL = Utils.findRequiredViewAsType(source, R.id.item3, "field 'mItem3RL'", RelativeLayout.class);
    target.mItem4RL = Utils.findRequiredViewAsType(source, R.id.item4, "field 'mItem4RL'", RelativeLayout.class);
    target.mItem5RL = Utils.findRequiredViewAsType(source, R.id.item5, "field 'mItem5RL'", RelativeLayout.class);
    target.mItem6RL = Utils.findRequiredViewAsType(source, R.id.item6, "field 'mItem6RL'", RelativeLayout.class);
    target.mSchoolNewsText = Utils.findRequiredViewAsType(source, R.id.news_text, "field 'mSchoolNewsText'", TextView.class);
    target.mSchoolDynamicText = Utils.findRequiredViewAsType(source, R.id.dynamic_text, "field 'mSchoolDynamicText'", TextView.class);
    target.mSchoolCourseText = Utils.findRequiredViewAsType(source, R.id.course_text, "field 'mSchoolCourseText'", TextView.class);
    target.mSchoolCultureText = Utils.findRequiredViewAsType(source, R.id.culture_text, "field 'mSchoolCultureText'", TextView.class);
    target.mSchoolClassText = Utils.findRequiredViewAsType(source, R.id.class_text, "field 'mSchoolClassText'", TextView.class);
    target.mSchoolIntroductionText = Utils.findRequiredViewAsType(source, R.id.introduction_text, "field 'mSchoolIntroductionText'", TextView.class);
    target.mSchoolNews = Utils.findRequiredViewAsType(source, R.id.imgbtn_news, "field 'mSchoolNews'", ImageView.class);
    target.mSchoolDynamic = Utils.findRequiredViewAsType(source, R.id.imgbtn_dynamic, "field 'mSchoolDynamic'", ImageView.class);
    target.mSchoolCourse = Utils.findRequiredViewAsType(source, R.id.imgbtn_course, "field 'mSchoolCourse'", ImageView.class);
    target.mSchoolCulture = Utils.findRequiredViewAsType(source, R.id.imgbtn_culture, "field 'mSchoolCulture'", ImageView.class);
    target.mSchoolClass = Utils.findRequiredViewAsType(source, R.id.imgbtn_class, "field 'mSchoolClass'", ImageView.class);
    target.mSchoolIntroduction = Utils.findRequiredViewAsType(source, R.id.imgbtn_introduction, "field 'mSchoolIntroduction'", ImageView.class);
    // The arrow has no field, only the click method, so it is looked up without a cast and kept
    // only for unbind.
    view = Utils.findRequiredView(source, R.id.school_name_arrow, "method 'changeSchool'");
    view2131297612 = view;
    // The arrow triggers the same chooser as the name text, so tapping either one behaves the
    // same.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSchool();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SchoolActivity target = this.target;
    // Clearing target before anything else means a repeated unbind throws here instead of nulling
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views; any later use of them in
    // the activity would hit null.
    target.mTitleView = null;
    target.mSchoolNameText = null;
    target.mSchoolIcon = null;
    target.mSchoolMotto = null;
    target.mSchoolBanner = null;
    target.mItem1RL = null;
    target.mItem2RL = null;
    target.mItem3RL = null;
    target.mItem4RL = null;
    target.mItem5RL = null;
    target.mItem6RL = null;
    target.mSchoolNewsText = null;
    target.mSchoolDynamicText = null;
    target.mSchoolCourseText = null;
    target.mSchoolCultureText = null;
    target.mSchoolClassText = null;
    target.mSchoolIntroductionText = null;
    target.mSchoolNews = null;
    target.mSchoolDynamic = null;
    target.mSchoolCourse = null;
    target.mSchoolCulture = null;
    target.mSchoolClass = null;
    target.mSchoolIntroduction = null;

    // Removing the listeners stops these views from calling back into the released activity.
    view2131297613.setOnClickListener(null);
    view2131297613 = null;
    view2131297612.setOnClickListener(null);
    view2131297612 = null;
  }
}
