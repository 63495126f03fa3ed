/*
 * Looks up the Q&A community screen's title bar, three spinner buttons, button row, list, empty
 * view and two buttons, assigns them to the activity's fields, and attaches click handlers. The
 * three spinners share one listener that passes the clicked view to onClick(View). The plain
 * button calls the no-argument onClick(), and the ask button calls onViewClicked(). unbind may run
 * only once: it detaches each listener set here and nulls every bound field.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.SpinnerButton;
import com.welnoto.ischool.view.TitleView;

public class QACommunityActivity_ViewBinding implements Unbinder {
  private QACommunityActivity target;

  /**
   * Every view that got a listener here, kept so unbind can detach them.
   */
  private View[] clickViews;

  @UiThread
  public QACommunityActivity_ViewBinding(QACommunityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QACommunityActivity_ViewBinding(final QACommunityActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.btnSipnnerHot = Utils.findRequiredViewAsType(source, R.id.btn_sipnner_hot, "field 'btnSipnnerHot' and method 'onClick'", SpinnerButton.class);
    target.btnSipnnerTime = Utils.findRequiredViewAsType(source, R.id.btn_sipnner_time, "field 'btnSipnnerTime' and method 'onClick'", SpinnerButton.class);
    target.btnSipnnerType = Utils.findRequiredViewAsType(source, R.id.btn_sipnner_type, "field 'btnSipnnerType' and method 'onClick'", SpinnerButton.class);
    target.layoutBtn = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layoutBtn'", LinearLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.qa_recycler, "field 'recycler'", IRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.circle_score_emptyView, "field 'emptyView'", ListEmptyView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button' and method 'onClick'", Button.class);
    target.mBtnAsk = Utils.findRequiredViewAsType(source, R.id.btn_ask, "field 'mBtnAsk' and method 'onViewClicked'", Button.class);

    // Debouncing drops a quick repeat click, so a double tap runs the handler once. Because the
    // clicked view is passed on, the activity can tell which spinner was used.
    DebouncingOnClickListener spinnerClick = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    };
    target.btnSipnnerHot.setOnClickListener(spinnerClick);
    target.btnSipnnerTime.setOnClickListener(spinnerClick);
    target.btnSipnnerType.setOnClickListener(spinnerClick);
    target.button.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This button uses the no-argument onClick overload, unlike the spinners.
        target.onClick();
      }
    });
    target.mBtnAsk.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // Must list every view given a listener above, because unbind only clears these.
    clickViews = new View[]{target.btnSipnnerHot, target.btnSipnnerTime, target.btnSipnnerType, target.button, target.mBtnAsk};
  }

  @Override
  @CallSuper
  public void unbind() {
    QACommunityActivity target = this.target;
    // Because the first unbind nulls target, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are removed first, so the views can no longer call into the activity after unbind.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
    target.titleBar = null;
    target.btnSipnnerHot = null;
    target.btnSipnnerTime = null;
    target.btnSipnnerType = null;
    target.layoutBtn = null;
    target.recycler = null;
    target.emptyView = null;
    target.button = null;
    target.mBtnAsk = null;
  }
}
