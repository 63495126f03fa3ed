/*
 * Binds eight views of a CircleDetailActivity and attaches debounced click handlers to three of
 * them, routing taps to the activity's chooseImage, editComment and sendComment. The three
 * clickable views are also kept in this binding's own fields, so unbind can remove their listeners
 * as well as set the activity's fields to null. unbind works once, and later calls throw.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class CircleDetailActivity_ViewBinding implements Unbinder {
  private CircleDetailActivity target;

  /**
   * Kept only so that unbind can detach the click listeners that the constructor set.
   */
  private View chooseImageView;
  private View commentView;
  private View sendCommentView;

  @UiThread
  public CircleDetailActivity_ViewBinding(CircleDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CircleDetailActivity_ViewBinding(final CircleDetailActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.circle_detail_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.circle_detail_title, "field 'mTitleView'", TitleView.class);
    target.mEtCommentFull = Utils.findRequiredViewAsType(source, R.id.circle_detail_comment_full, "field 'mEtCommentFull'", EditText.class);
    target.mRlAttachLayout = Utils.findRequiredViewAsType(source, R.id.attach_layout, "field 'mRlAttachLayout'", RelativeLayout.class);
    target.mBGAPhotos = Utils.findRequiredViewAsType(source, R.id.send_comment_photos, "field 'mBGAPhotos'", BGASortableNinePhotoLayout.class);
    View view;
    // findRequiredView returns the plain view for the listener, and castView then checks its type
    // before it is stored in the field; the message names both the field and the handler method
    // for errors.
    view = Utils.findRequiredView(source, R.id.image_chooser, "field 'mItvImageChooser' and method 'chooseImage'");
    target.mItvImageChooser = Utils.castView(view, R.id.image_chooser, "field 'mItvImageChooser'", IconTextView.class);
    chooseImageView = view;
    // The debouncing listener ignores further clicks that come in quick succession, so a fast
    // double tap runs chooseImage only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.circle_detail_comment, "field 'mTextComment' and method 'editComment'");
    target.mTextComment = Utils.castView(view, R.id.circle_detail_comment, "field 'mTextComment'", TextView.class);
    commentView = view;
    // Tapping the comment text calls editComment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.circle_detail_btn_send, "field 'mBtnSendComment' and method 'sendComment'");
    target.mBtnSendComment = Utils.castView(view, R.id.circle_detail_btn_send, "field 'mBtnSendComment'", Button.class);
    sendCommentView = view;
    // Tapping the send button calls sendComment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CircleDetailActivity target = this.target;
    // A second unbind throws IllegalStateException, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTitleView = null;
    target.mEtCommentFull = null;
    target.mRlAttachLayout = null;
    target.mBGAPhotos = null;
    target.mItvImageChooser = null;
    target.mTextComment = null;
    target.mBtnSendComment = null;

    // Removing the listeners drops the anonymous classes' references to the activity once the
    // bindings are cleared.
    chooseImageView.setOnClickListener(null);
    chooseImageView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    sendCommentView.setOnClickListener(null);
    sendCommentView = null;
  }
}
