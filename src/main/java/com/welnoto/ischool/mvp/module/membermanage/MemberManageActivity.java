/*
 * Shows the members of the user's last selected class group, along with activated and
 * not-activated counts. init binds the list to a MemberManageAdapter, shows the loading state and
 * asks a MemberManagePresenter for the list. The presenter answers through the MemberManageView
 * callbacks below, which fill the adapter and counters and switch the ListEmptyView between
 * loading, error, empty and hidden.
 */
package com.welnoto.ischool.mvp.module.membermanage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.ClassMemberListInfo;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class MemberManageActivity extends ActivityBase implements
		MemberManageContract.MemberManageView {

	@BindView(R.id.member_manage_title)
	TitleView mTitleView;
	@BindView(R.id.member_manage_act_num_value)
	TextView mActNumValue;
	@BindView(R.id.member_manage_not_act_num_value)
	TextView mNotActNumValue;
	@BindView(R.id.member_manage_recycler)
	RecyclerView mRecyclerView;
	@BindView(R.id.member_manage_empty)
	ListEmptyView mEmptyView;

	private MemberManageAdapter mAdapter;
	private MemberManagePresenter mPresenter;
	/**
	 * -1 marks that no group is selected; init replaces it with the stored id.
	 */
	private long mGroupId = -1L;

	@Override
	protected void init(Bundle savedInstanceState) {
		mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
		// Without a selected group there is nothing to load, so the screen is closed.
		if (mGroupId == -1L) {
			finish();
		}

		mTitleView.setLeftButtonAsFinish(this);
		mTitleView.setTitle("成员管理");

		mAdapter = new MemberManageAdapter(this, this);
		// Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps items in normal,
		// non-reversed order.
		mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this,
				1, false));
		mRecyclerView.addItemDecoration(new RecyclerViewDivider(this,
				0));
		mRecyclerView.setAdapter(mAdapter);

		mPresenter = new MemberManagePresenter(this);
		// Loading is shown before the request, so the empty view covers the list until one of the
		// callbacks replaces that state.
		showLoading();
		mPresenter.getClassMemberList(mGroupId);
	}

	@Override
	public void showError(String errstr) {
		ToastyUtil.showError(errstr);
		mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
	}

	@Override
	public void setData(ClassMemberListInfo data) {
		// A null or empty list clears the adapter but leaves the empty view untouched; the
		// presenter follows with setEmpty in that case. The counters are updated either way.
		if (data.list != null && data.list.size() > 0) {
			mAdapter.setData(data.list);
			mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
		} else {
			mAdapter.setData(null);
		}
		mActNumValue.setText(getString(R.string.member_manage_def_value,
				data.activatedCount));
		mNotActNumValue.setText(getString(R.string.member_manage_def_value,
				data.inactiveCount));
	}

	@Override
	public void setEmpty() {
		mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
	}

	@Override
	public void showLoading() {
		mEmptyView.setEmptyView(ListEmptyView.Status.LOADING);
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_member_manage;
	}
}
