/*
 * Connects ListPopWindow's annotated fields to views. The constructor finds the title and list
 * views in the source view and fails if either is missing or has another type; unbind sets both
 * fields back to null.
 */
package com.welnoto.ischool.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class ListPopWindow_ViewBinding implements Unbinder {
  private ListPopWindow target;

  @UiThread
  public ListPopWindow_ViewBinding(ListPopWindow target, View source) {
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTv'", TextView.class);
    target.listLv = Utils.findRequiredViewAsType(source, R.id.list, "field 'listLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListPopWindow target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.listLv = null;
  }
}
