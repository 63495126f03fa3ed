/*
 * Shows a title bar with a back button and the contacts title, with ContactsFragment placed in the
 * contact_content frame.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.fragment.ContactsFragment;
import com.welnoto.ischool.view.TitleView;

/**
 * 联系人：标题栏下面放ContactsFragment
 */
public class ContactActivity extends ActivityBase {

    @BindView(R.id.contact_title)
    TitleView mTitleView;

    @BindView(R.id.contact_content)
    FrameLayout mFrameLayout;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_contact;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(getString(R.string.contact_title));
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start avoids two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contact_content, ContactsFragment.newInstance())
                    .commit();
        }
    }
}
