/*
 * Binds ChatActivity's title bar, message list, chat keyboard and voice-recording indicator views
 * from a root view, and releases them in unbind. Only field lookups happen here, with no click
 * listeners installed, so unbind just nulls the fields. A missing or wrongly typed view makes
 * binding fail at once, with the field's name in the message.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ChatKeyboardView;
import com.welnoto.ischool.view.TitleView;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    // The window's decor view is the search root, so ChatActivity must call setContentView first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;

    target.mMTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mMTitleBar'", TitleView.class);
    target.mChat_meassage_list = Utils.findRequiredViewAsType(source, R.id.chat_meassage_list, "field 'mChat_meassage_list'", ListView.class);
    target.mChatkeyboard = Utils.findRequiredViewAsType(source, R.id.chatkeyboard, "field 'mChatkeyboard'", ChatKeyboardView.class);
    target.mVoice_layout = Utils.findRequiredViewAsType(source, R.id.voice_layout, "field 'mVoice_layout'", LinearLayout.class);
    // The recorder icon, level image and label are looked up under the same root as the message
    // list, so they must be part of the activity's own layout.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.id_recorder_dialog_icon, "field 'mIcon'", ImageView.class);
    target.mVoice = Utils.findRequiredViewAsType(source, R.id.id_recorder_dialog_voice, "field 'mVoice'", ImageView.class);
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.id_recorder_dialog_label, "field 'mLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before clearing the fields makes a second unbind throw instead of running
    // again.
    this.target = null;

    target.mMTitleBar = null;
    target.mChat_meassage_list = null;
    target.mChatkeyboard = null;
    target.mVoice_layout = null;
    target.mIcon = null;
    target.mVoice = null;
    target.mLabel = null;
  }
}
