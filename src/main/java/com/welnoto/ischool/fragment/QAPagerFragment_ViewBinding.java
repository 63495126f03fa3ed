/*
 * Binds QAPagerFragment's recycler and emptyView fields to the views with their ids under the
 * given root, and clears them again on unbind.
 */
package com.welnoto.ischool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;

public class QAPagerFragment_ViewBinding implements Unbinder {

    private QAPagerFragment target;

    @UiThread
    public QAPagerFragment_ViewBinding(QAPagerFragment target, View source) {

        this.target = target;

        // findRequiredViewAsType throws with the quoted field name if the id is missing or the
        // view is of another type.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_qa, "field 'recycler'", IRecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.qa_pager_emptyView, "field 'emptyView'", ListEmptyView.class);
    }

    @CallSuper
    @Override
    public void unbind() {

        QAPagerFragment target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.recycler = null;
        target.emptyView = null;
    }
}
