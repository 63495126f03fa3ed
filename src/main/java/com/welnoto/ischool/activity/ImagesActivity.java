/*
 * Pages through the images given in the intent, starting at the given position, and keeps a
 * position and total counter in step with the pager.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 查看大图：extra_images为图片地址（或本地路径）列表，image_index为打开时显示的序号
 */
public class ImagesActivity extends ActivityBase {
    private TextView mTextIndex;
    private ArrayList<String> mImages;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_images;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mImages = getIntent().getStringArrayListExtra("extra_images");
        // A missing list becomes an empty one, so the adapter and the counter never get null.
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        int index = getIntent().getIntExtra("image_index", 0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.images_pager);
        mTextIndex = (TextView) findViewById(R.id.images_index);
        viewPager.setAdapter(new ImagePagerAdapter(mImages, this));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(index);
        // Opening at index 0 changes no page, so no selection callback arrives; this direct call
        // sets the counter in every case.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Example: position 2 of 5 images shows 3/5.
        mTextIndex.setText(String.format(Locale.CHINA, "%d/%d", position + 1, mImages.size()));
    }
}
