/*
 * Hosts the learn bag home fragment under a title bar whose back button finishes the screen.
 * Tapping the category row opens the download record list.
 */
package com.welnoto.ischool.mvp.module.learn_bag;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.mvp.module.learn_bag.home.LearnBagHomeFragment;
import com.welnoto.ischool.mvp.module.learn_bag.record.LearnBagRecordListActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * 成长书包：孩子的学习包列表，顶部一栏进入下载记录
 */
public class LearnBagHomeActivity extends ActivityBase {
    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.category_layout)
    RelativeLayout mLayoutCategory;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_learn_bag_home;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle("成长书包");
        mLayoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.newIntent(LearnBagHomeActivity.this, LearnBagRecordListActivity.class);
            }
        });
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.learn_bag_content, LearnBagHomeFragment.newInstance()).commit();
        }
    }
}
