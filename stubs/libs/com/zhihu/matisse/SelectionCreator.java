// Stand-in for Matisse 0.5.x: the picker's settings, taken by the next MatisseActivity started.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectionCreator {

    static SelectionCreator sCurrent;

    private final Activity mActivity;
    final Set<MimeType> mMimeTypes;
    final List<Filter> mFilters = new ArrayList<>();
    boolean mCountable;
    boolean mCapture;
    CaptureStrategy mCaptureStrategy;
    int mMaxSelectable = 1;
    ImageEngine mImageEngine;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        mActivity = activity;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        mCountable = countable;
        return this;
    }

    public SelectionCreator capture(boolean capture) {
        mCapture = capture;
        return this;
    }

    /**
     * Adds a null filter as it is, where Matisse throws IllegalArgumentException.
     */
    public SelectionCreator addFilter(Filter filter) {
        mFilters.add(filter);
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        mCaptureStrategy = captureStrategy;
        return this;
    }

    /**
     * Takes any count, zero or negative too, where Matisse's maxSelectable throws
     * IllegalArgumentException below one.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        sCurrent = this;
        mActivity.startActivityForResult(new Intent(mActivity, MatisseActivity.class), requestCode);
    }
}
