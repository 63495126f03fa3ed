/*
 * Wires ScoreActivity's view fields to the views found by id under a source view, and routes
 * clicks on the two filter buttons to ScoreActivity.onClick through DebouncingOnClickListener. The
 * one-argument constructor uses the activity window's decor view as the source. unbind clears
 * every field and both click listeners, and it can succeed only once; a second call throws
 * IllegalStateException.
 */
package com.welnoto.ischool.mvp.module.score;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.SpinnerButton;
import com.welnoto.ischool.view.TitleView;

public class ScoreActivity_ViewBinding implements Unbinder {
    private ScoreActivity target;

    /**
     * These button views are kept so unbind can remove their listeners after the target's fields
     * are cleared.
     */
    private View btnSipnnerSubjectView;
    private View btnSipnnerTimeView;

    @UiThread
    public ScoreActivity_ViewBinding(ScoreActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScoreActivity_ViewBinding(final ScoreActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails when its id is missing under source or the view has the wrong
        // type, so the layout must contain all six views.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
        view = Utils.findRequiredView(source, R.id.btn_sipnner_subject, "field 'btnSipnnerSubject' and method 'onClick'");
        target.btnSipnnerSubject = Utils.castView(view, R.id.btn_sipnner_subject, "field 'btnSipnnerSubject'", SpinnerButton.class);
        btnSipnnerSubjectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_sipnner_time, "field 'btnSipnnerTime' and method 'onClick'");
        target.btnSipnnerTime = Utils.castView(view, R.id.btn_sipnner_time, "field 'btnSipnnerTime'", SpinnerButton.class);
        btnSipnnerTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.recycler = Utils.findRequiredViewAsType(source, R.id.circle_score_recycler, "field 'recycler'", IRecyclerView.class);
        target.layoutBtn = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layoutBtn'", LinearLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.circle_score_emptyView, "field 'emptyView'", ListEmptyView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied into a local before its field is nulled, so the remaining lines can
        // clear it, and a later call sees null and throws.
        ScoreActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.btnSipnnerSubject = null;
        target.btnSipnnerTime = null;
        target.recycler = null;
        target.layoutBtn = null;
        target.emptyView = null;

        btnSipnnerSubjectView.setOnClickListener(null);
        btnSipnnerSubjectView = null;
        btnSipnnerTimeView.setOnClickListener(null);
        btnSipnnerTimeView = null;
    }
}
