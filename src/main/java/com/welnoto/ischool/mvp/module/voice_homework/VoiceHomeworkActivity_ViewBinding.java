/*
 * Connects VoiceHomeworkActivity's view fields to the layout by id and sends touches on the voice
 * area to onTouchEventOur. unbind clears the fields and the listener and may run only once.
 */
package com.welnoto.ischool.mvp.module.voice_homework;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class VoiceHomeworkActivity_ViewBinding implements Unbinder {
  private VoiceHomeworkActivity target;

  private View layoutVoiceView;

  @UiThread
  public VoiceHomeworkActivity_ViewBinding(VoiceHomeworkActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public VoiceHomeworkActivity_ViewBinding(final VoiceHomeworkActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mTvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'mTvMsg'", TextView.class);
    target.mTvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'mTvStart'", TextView.class);
    target.mIvLeft = Utils.findRequiredViewAsType(source, R.id.iv_left_1, "field 'mIvLeft'", ImageView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mIvRight = Utils.findRequiredViewAsType(source, R.id.iv_right_1, "field 'mIvRight'", ImageView.class);
    target.mIv1 = Utils.findRequiredViewAsType(source, R.id.iv_1, "field 'mIv1'", ImageView.class);
    target.mIv2 = Utils.findRequiredViewAsType(source, R.id.iv_2, "field 'mIv2'", ImageView.class);
    target.mIv3 = Utils.findRequiredViewAsType(source, R.id.iv_3, "field 'mIv3'", ImageView.class);
    target.mLayoutTime = Utils.findRequiredViewAsType(source, R.id.layout_time, "field 'mLayoutTime'", RelativeLayout.class);
    // findRequiredView throws if the id is missing, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.layout_voice, "field 'mLayoutVoice' and method 'onTouchEventOur'");
    target.mLayoutVoice = Utils.castView(view, R.id.layout_voice, "field 'mLayoutVoice'", RelativeLayout.class);
    // Kept so unbind can detach the touch listener.
    layoutVoiceView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchEventOur(event);
      }
    });
    target.mIvStatus = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mIvStatus'", ImageView.class);
    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.imageView_gif, "field 'mIvImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceHomeworkActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mTvMsg = null;
    target.mTvStart = null;
    target.mIvLeft = null;
    target.mTvTime = null;
    target.mIvRight = null;
    target.mIv1 = null;
    target.mIv2 = null;
    target.mIv3 = null;
    target.mLayoutTime = null;
    target.mLayoutVoice = null;
    target.mIvStatus = null;
    target.mIvImage = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    layoutVoiceView.setOnTouchListener(null);
    layoutVoiceView = null;
  }
}
