/*
 * Connects NewSendCircleActivity to its layout: after the base binding runs, it looks up the
 * title, list, photo layout and tag views by id and assigns them to the activity's fields. Clicks
 * on the tag, pictures, photo and video views are routed to the activity's onClick through
 * DebouncingOnClickListener. The four clicked views are kept so unbind can detach their listeners;
 * unbind clears this class's fields and listeners, then the base binding's, and may run only once.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class NewSendCircleActivity_ViewBinding extends NewSendTopicBaseActivity_ViewBinding {
  private NewSendCircleActivity target;

  private View view2131297707;

  private View view2131297704;

  private View view2131297703;

  private View view2131297709;

  @UiThread
  public NewSendCircleActivity_ViewBinding(NewSendCircleActivity target) {
    // Without an explicit source the window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewSendCircleActivity_ViewBinding(final NewSendCircleActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws, naming the field in its message, when the id is absent or the view has
    // another type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.send_topic_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.send_circle_photos, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    // The tag view is both a bound field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.send_topic_tag, "field 'mIconTag' and method 'onClick'");
    target.mIconTag = Utils.castView(view, R.id.send_topic_tag, "field 'mIconTag'", IconTextView.class);
    view2131297707 = view;
    // Repeated clicks in quick succession are dropped before the activity's onClick sees them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_pics, "method 'onClick'");
    view2131297704 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_photo, "method 'onClick'");
    view2131297703 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_video, "method 'onClick'");
    view2131297709 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewSendCircleActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mPhotoLayout = null;
    target.mIconTag = null;

    view2131297707.setOnClickListener(null);
    view2131297707 = null;
    view2131297704.setOnClickListener(null);
    view2131297704 = null;
    view2131297703.setOnClickListener(null);
    view2131297703 = null;
    view2131297709.setOnClickListener(null);
    view2131297709 = null;

    // Base fields are released last, after this class's fields and listeners.
    super.unbind();
  }
}
