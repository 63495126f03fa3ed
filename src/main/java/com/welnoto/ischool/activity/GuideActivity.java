/*
 * Shows a swipeable intro with one page per drawable in the chosen image array. Every page is
 * inflated from the same layout, and only the last one shows the start button. A local
 * PagerAdapter serves the prebuilt views list, adding views to the pager and removing them by
 * position. Pressing the start button or back records the intro version in AppConfig, saves it and
 * returns RESULT_OK.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends ActivityBase {
    @BindView(R.id.guide_viewpager)
    ViewPager mViewpager;

    /**
     * Teacher and parent sets, chosen in init by ProjectVersion.isParent().
     */
    private int[] mImages_Teacher = new int[]{
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3
    };

    private int[] mImages_Parent = new int[]{
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3
    };

    private int mButton_Teacher = R.drawable.in_btn_bg;
    private int mButton_Parent = R.drawable.in_btn_bg;


    @Override
    protected void init(Bundle savedInstanceState) {
        LayoutInflater inflate = LayoutInflater.from(this);
        final List<View> views = new ArrayList<>();

        // Starts with the parent set and switches to the teacher set when this is not the parent
        // build.
        int[] imags = mImages_Parent;
        int mButtonForClick = mButton_Parent;

        if (!ProjectVersion.isParent()) {
            imags = mImages_Teacher;
            mButtonForClick = mButton_Teacher;
        }

        for (int i = 0; i < imags.length; i++) {
            // Each page is inflated without a parent; the adapter attaches it to the pager later.
            View view = inflate.inflate(R.layout.layout_view_guide, null);

            ImageView guideImageView = (ImageView) view.findViewById(R.id.guide_image);
            guideImageView.setImageResource(imags[i]);

            // Only the last page shows the start button: with three images, that is index 2.
            if (i == imags.length - 1) {
                View startButton = view.findViewById(R.id.startBtn);
                startButton.setBackgroundResource(mButtonForClick);
                startButton.setVisibility(View.VISIBLE);
            }

            views.add(view);
        }


        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page objects are the views themselves, so an identity check is enough.
                return view == object;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }

        };

        mViewpager.setAdapter(pagerAdapter);
    }

    /**
     * Takes a View so it can act as a click handler. The argument is never read, which is why
     * onBackPressed can pass null.
     */
    public void startBtnClick(View view) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.updateLastIntroduceVersionCode();
        appConfig.save();
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the start button, so the intro version is saved even when the user
        // skips the pages.
        super.onBackPressed();
        startBtnClick(null);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_guide;
    }
}
