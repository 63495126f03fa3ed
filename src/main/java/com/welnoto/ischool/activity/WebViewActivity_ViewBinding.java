/*
 * Binds the title bar, web view, loading layout and status bar of a WebViewActivity from its
 * layout into the activity's fields, and clears them on unbind. The one-argument constructor
 * searches the window's decor view. Unbind works once per binding: it nulls the stored target
 * first, so a second call throws.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebView;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing from the source view or the view is not
    // of the requested class; the quoted field name is used in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.web_title, "field 'mTitle'", TitleView.class);
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", SchoolWebView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.animation_layout, "field 'mLoadingLayout'", RelativeLayout.class);
    target.mStatusBar = Utils.findRequiredView(source, R.id.statusbar, "field 'mStatusBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target before nulling the fields is what makes a repeated unbind reach
    // the already-cleared check above.
    this.target = null;

    target.mTitle = null;
    target.mWebview = null;
    target.mLoadingLayout = null;
    target.mStatusBar = null;
  }
}
