/*
 * Shows the learn bag download records by hosting their list fragment under a title bar whose back
 * button finishes the screen.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.os.Bundle;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.view.TitleView;

/**
 * 学习包下载记录
 */
public class LearnBagRecordListActivity extends ActivityBase {
    @BindView(R.id.titleView)
    TitleView mTitleView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_learn_bag_record_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("下载记录");
        // Adding the fragment only when there is no saved state keeps recreation from stacking a
        // second list fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.learn_bag_record_content, LearnBagRecordListFragment.newInstance()).commit();
        }
    }
}
