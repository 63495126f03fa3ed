/*
 * Binds the title view and content frame of SafeMomentActivity to their fields by view id, and
 * clears those fields and the held activity on unbind.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class SafeMomentActivity_ViewBinding implements Unbinder {
    private SafeMomentActivity target;

    @UiThread
    public SafeMomentActivity_ViewBinding(SafeMomentActivity target) {
        // With no source view given, lookups start from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SafeMomentActivity_ViewBinding(SafeMomentActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or has another type, and the quoted
        // field name goes into its message.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.safe_moment_title, "field 'mTitleView'", TitleView.class);
        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.safe_moment_content, "field 'mFrameLayout'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SafeMomentActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mFrameLayout = null;
    }
}
