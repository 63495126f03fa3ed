/*
 * Binds the composing activity's five annotated view fields by looking each id up in a source view
 * and casting it to the field's type. Construction does all the binding. unbind then nulls every
 * field and drops the target, so a second unbind throws.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.VideoListItemView;

public class NewSendTopicBaseActivity_ViewBinding implements Unbinder {
  private NewSendTopicBaseActivity target;

  @UiThread
  public NewSendTopicBaseActivity_ViewBinding(NewSendTopicBaseActivity target) {
    // With no source given, the lookup searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewSendTopicBaseActivity_ViewBinding(NewSendTopicBaseActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type fails during binding, not
    // later when the field is used.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.send_topic_edit, "field 'mEditText'", EditText.class);
    target.mSendTopicVideo = Utils.findRequiredViewAsType(source, R.id.send_topic_video, "field 'mSendTopicVideo'", IconTextView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.send_topic_videoView, "field 'mVideoView'", VideoListItemView.class);
    target.mImagePics = Utils.findRequiredViewAsType(source, R.id.send_topic_pics, "field 'mImagePics'", IconTextView.class);
    target.mTakePhoto = Utils.findRequiredViewAsType(source, R.id.send_topic_photo, "field 'mTakePhoto'", IconTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewSendTopicBaseActivity target = this.target;
    // Clearing target first makes unbind single-use, so a repeat call hits this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mSendTopicVideo = null;
    target.mVideoView = null;
    target.mImagePics = null;
    target.mTakePhoto = null;
  }
}
