/*
 * Connects CreateHonorActivity's fields and click methods to the views found under a source view,
 * and detaches them again in unbind. Each required view is looked up by id and cast to its field
 * type. The template image, category field and OK button get debounced listeners that call
 * launchTemplateChoose, chooseCategory and checkCreateHonor. Those three views are also kept in
 * fields so unbind can remove their listeners after clearing the activity's references.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class CreateHonorActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the binding as already cleared.
   */
  private CreateHonorActivity target;

  /**
   * view2131296885, view2131296879 and view2131296506 keep the template image, category field and
   * OK button so their listeners can be removed in unbind.
   */
  private View view2131296885;

  private View view2131296879;

  private View view2131296506;

  @UiThread
  public CreateHonorActivity_ViewBinding(CreateHonorActivity target) {
    // With no source given, lookups search the activity's whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateHonorActivity_ViewBinding(final CreateHonorActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRlRoot'", RelativeLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.create_honor_title, "field 'mTitleView'", TitleView.class);
    // One lookup serves both the field and its click method, which is why the error text names
    // both.
    view = Utils.findRequiredView(source, R.id.honor_template, "field 'mIvHonorIcon' and method 'launchTemplateChoose'");
    target.mIvHonorIcon = Utils.castView(view, R.id.honor_template, "field 'mIvHonorIcon'", ImageView.class);
    view2131296885 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick forwards to the
    // activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchTemplateChoose();
      }
    });
    target.mEtHonorName = Utils.findRequiredViewAsType(source, R.id.honor_name, "field 'mEtHonorName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.honor_category, "field 'mTvHonotCategory' and method 'chooseCategory'");
    target.mTvHonotCategory = Utils.castView(view, R.id.honor_category, "field 'mTvHonotCategory'", TextView.class);
    view2131296879 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCategory();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mBtnOk' and method 'checkCreateHonor'");
    target.mBtnOk = Utils.castView(view, R.id.btn_ok, "field 'mBtnOk'", Button.class);
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkCreateHonor();
      }
    });
    target.mCategoryLayout = Utils.findRequiredViewAsType(source, R.id.category_layout, "field 'mCategoryLayout'", LinearLayout.class);
    target.mRecyclerView1 = Utils.findRequiredViewAsType(source, R.id.category1_recycler, "field 'mRecyclerView1'", RecyclerView.class);
    target.mRecyclerView2 = Utils.findRequiredViewAsType(source, R.id.category2_recycler, "field 'mRecyclerView2'", RecyclerView.class);
    // The mask is a plain View, so no cast is needed.
    target.mButtomMaskView = Utils.findRequiredView(source, R.id.buttom_mask, "field 'mButtomMaskView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateHonorActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity holding views after unbind.
    target.mRlRoot = null;
    target.mTitleView = null;
    target.mIvHonorIcon = null;
    target.mEtHonorName = null;
    target.mTvHonotCategory = null;
    target.mBtnOk = null;
    target.mCategoryLayout = null;
    target.mRecyclerView1 = null;
    target.mRecyclerView2 = null;
    target.mButtomMaskView = null;

    // Each listener is removed from its view before that view's reference is dropped.
    view2131296885.setOnClickListener(null);
    view2131296885 = null;
    view2131296879.setOnClickListener(null);
    view2131296879 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
  }
}
