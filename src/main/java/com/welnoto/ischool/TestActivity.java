/*
 * Shows a single list item labelled with the contacts text; tapping it opens ContactActivity
 * through IntentUtil. The item view is bound from R.id.item_contact by the ButterKnife annotation.
 */
package com.welnoto.ischool;

import android.os.Bundle;

import butterknife.BindView;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ContactActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.LinearLayoutListItemView;

/**
 * 列表项控件的试验页：一项“通讯录”，点击打开通讯录
 */
public class TestActivity extends ActivityBase {
    @BindView(R.id.item_contact)
    LinearLayoutListItemView mItemContact;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_test;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mItemContact.setLeftText("通讯录");
        mItemContact.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object object) {
                // The clicked object is not used; each tap opens ContactActivity.
                IntentUtil.newIntent(TestActivity.this, ContactActivity.class);
            }
        });
    }
}
