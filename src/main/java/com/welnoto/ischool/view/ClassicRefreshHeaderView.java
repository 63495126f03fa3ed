/*
 * Shows the pull-to-refresh state in a status label and a progress bar. The list's refresh trigger
 * calls the callbacks in stages. onStart records the header height. onMove switches between pull
 * and release text around that height. onRefresh shows the spinner. onComplete and onReset hide it
 * again.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.irecyclerview.RefreshTrigger;
import com.welnoto.ischool.R;

/**
 * 列表下拉刷新的头部：提示下拉、释放、刷新中、刷新完成
 */
public class ClassicRefreshHeaderView extends FrameLayout implements RefreshTrigger {
    private TextView mStatusText;
    private ProgressBar mProgressBar;
    private int mHeight;

    public ClassicRefreshHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.view_refresh_header, this);
        mStatusText = (TextView) findViewById(R.id.refresh_status);
        mProgressBar = (ProgressBar) findViewById(R.id.refresh_progress);
    }

    @Override
    public void onStart(boolean automatic, int headerHeight, int finalHeight) {
        // The header height is the threshold for showing the release prompt during onMove.
        mHeight = headerHeight;
        mProgressBar.setVisibility(GONE);
        mStatusText.setText(R.string.refresh_pull);
    }

    @Override
    public void onMove(boolean finished, boolean automatic, int moved) {
        // Text stops changing once the spinner is visible or the move is finished. Example: with a
        // 100px header, moved 80 shows the pull prompt and moved 120 shows the release prompt.
        if (!finished && mProgressBar.getVisibility() != View.VISIBLE) {
            mStatusText.setText(moved < mHeight ? R.string.refresh_pull : R.string.refresh_release);
        }
    }

    @Override
    public void onRefresh() {
        mProgressBar.setVisibility(VISIBLE);
        mStatusText.setText(R.string.refresh_doing);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        mProgressBar.setVisibility(GONE);
        mStatusText.setText(R.string.refresh_complete);
    }

    @Override
    public void onReset() {
        mProgressBar.setVisibility(GONE);
        mStatusText.setText(R.string.refresh_pull);
    }
}
