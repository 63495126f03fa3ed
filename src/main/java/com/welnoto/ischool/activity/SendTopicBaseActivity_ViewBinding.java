/*
 * Assigns SendTopicBaseActivity's editor, video button, video view and picture buttons from the
 * layout, looking each up by id and requiring it to exist with the expected type. unbind clears
 * these fields once and fails on a second call. Because unbind is marked CallSuper, subclasses
 * overriding it must call it.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.VideoListItemView;

public class SendTopicBaseActivity_ViewBinding implements Unbinder {
  private SendTopicBaseActivity target;

  @UiThread
  public SendTopicBaseActivity_ViewBinding(SendTopicBaseActivity target) {
    // Looks views up in the activity's decor view, which covers the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendTopicBaseActivity_ViewBinding(SendTopicBaseActivity target, View source) {
    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, R.id.send_topic_edit, "field 'mEditText'", EditText.class);
    target.mSendTopicVideo = Utils.findRequiredViewAsType(source, R.id.send_topic_video, "field 'mSendTopicVideo'", IconTextView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.send_topic_videoView, "field 'mVideoView'", VideoListItemView.class);
    target.mImagePics = Utils.findRequiredViewAsType(source, R.id.send_topic_pics, "field 'mImagePics'", IconTextView.class);
    target.mTakePhoto = Utils.findRequiredViewAsType(source, R.id.send_topic_photo, "field 'mTakePhoto'", IconTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendTopicBaseActivity target = this.target;
    // A null target means unbind already ran; this second call is rejected with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mSendTopicVideo = null;
    target.mVideoView = null;
    target.mImagePics = null;
    target.mTakePhoto = null;
  }
}
