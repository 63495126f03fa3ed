/*
 * Pages through the image paths received in the intent, starting at a given position, and lets the
 * user drop the image on screen. The path list is the only state: the pager adapter, the n/total
 * title and the result all read from it. Deleting rebuilds the adapter and keeps the position in
 * range. Emptying the list closes the screen. Every finish sets RESULT_OK with whatever paths
 * remain.
 */
package com.welnoto.ischool.mvp.module.sendTopic.preview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.adapter.ImagePagerAdapter;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 预览已选的图片并可删除；关闭时把剩下的图片以EXTRA_IMAGE_PATH返回
 */
public class NewImagePreviewActivity extends ActivityBase {
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "EXTRA_SELECTED_IMAGE_POSITION";

    private TitleView mTitleView;
    private ViewPager mViewPager;
    /**
     * Edited in place by deleteCurrent; the same list object goes to the adapter and back in the
     * result.
     */
    private ArrayList<String> mImagePaths;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_new_image_preview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra becomes an empty list, so size() and the result never see null.
        mImagePaths = getIntent().getStringArrayListExtra(EXTRA_IMAGE_PATH);
        if (mImagePaths == null) {
            mImagePaths = new ArrayList<>();
        }
        mTitleView = (TitleView) findViewById(R.id.preview_title);
        mViewPager = (ViewPager) findViewById(R.id.preview_pager);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("删除");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Without the extra, the preview opens on the first image.
        showPage(getIntent().getIntExtra(EXTRA_SELECTED_IMAGE_POSITION, 0));
    }

    /**
     * The adapter is set again after a deletion, because ImagePagerAdapter keeps the pages it
     * created.
     */
    private void showPage(int position) {
        mViewPager.setAdapter(new ImagePagerAdapter(mImagePaths, this));
        mViewPager.setCurrentItem(position);
        showIndex(position);
    }

    private void showIndex(int position) {
        // The title is one-based: position 1 of 5 paths reads "2/5".
        mTitleView.setTitle(String.format(Locale.CHINA, "%d/%d", position + 1, mImagePaths.size()));
    }

    private void deleteCurrent() {
        int position = mViewPager.getCurrentItem();
        // Removes the path under the pager by index from the shared list before the pages are
        // rebuilt.
        mImagePaths.remove(position);
        if (mImagePaths.isEmpty()) {
            finish();
        } else {
            // Keeps the index in range after removal. With 3 paths, deleting index 2 leaves 2 and
            // shows min(2, 1) = 1, the new last image. Deleting index 0 stays at 0 and shows the
            // image that was second.
            showPage(Math.min(position, mImagePaths.size() - 1));
        }
    }

    @Override
    public void finish() {
        // With finish overridden, every close returns the current list; the caller gets an empty
        // list when every image was deleted.
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_IMAGE_PATH, mImagePaths);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
