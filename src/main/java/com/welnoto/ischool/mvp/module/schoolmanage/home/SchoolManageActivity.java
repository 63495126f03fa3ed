/*
 * Lists school topics for one selected group, with pull-to-refresh and load-more. Data loading is
 * delegated to SchoolManagePresenter, and results come back through the View callbacks. mGroupId
 * is the group every topic request uses. It is set by setSchoolListData when exactly one school is
 * returned, or by the OK button of the school selection dialog. A successful return from the
 * publish screen, opened by the title's right button, reloads the first page.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.module.schoolmanage.release.SendSchoolManageActivity;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SchoolManageActivity extends ActivityBase implements SchoolManageContract.View, OnRefreshListener, OnLoadMoreListener, com.welnoto.ischool.view.RecyclerViewWithFooter.OnLoadMoreListener {

	/**
	 * Created in init and replaceable through setPresenter; set to null in onDestroy.
	 */
	SchoolManagePresenter mPresenter;
	SchoolManageAdapter mAdapter;

	@BindView(R.id.titleView)
	TitleView mTitleView;
	@BindView(R.id.recyclerView)
	RecyclerView mRecyclerView;
	@BindView(R.id.refreshLayout)
	SmartRefreshLayout mRefreshLayout;
	@BindView(R.id.emptyView)
	ListEmptyView mEmptyView;

	List<TopicV2> mTopicV2s;
	/**
	 * Every list passed to setSchoolListData is appended here; nothing in this class clears it.
	 */
	List<TeacherSchoolListModel.SchoolInfo> mSchoolInfos;

	/**
	 * Group used for topic loading and passed to the publish screen; stays 0 until a school is
	 * chosen.
	 */
	long mGroupId;

	/**
	 * Matched in onActivityResult to reload the list after publishing.
	 */
	public static final int REQUEST_CODE = 1024;

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_school_manage;
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		mSchoolInfos = new ArrayList<>();
		mTopicV2s = new ArrayList<>();

		mTitleView.setLeftButtonAsFinish(this);
		mTitleView.setTitle("校风管理");
		mTitleView.setRightButtonText("校风发布");
		mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SchoolManageActivity.this, SendSchoolManageActivity.class);
				// The id is sent as a string, so group 42 becomes "42".
				intent.putExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_SID", mGroupId + "");
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadMoreListener(this);
		mRefreshLayout.setPrimaryColorsId(R.color.blue);
		mRefreshLayout.setDisableContentWhenLoading(true);

		mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL,
				ScreenUtil.dip2px(this, 12f), ResourceHelper.getColor(R.color.circle_black)));
		mAdapter = new SchoolManageAdapter(this);
		mRecyclerView.setAdapter(mAdapter);

		mPresenter = new SchoolManagePresenter(this);
		mPresenter.subscribe();
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		// Refresh passes true and both load-more callbacks pass false, always with the current
		// mGroupId.
		mPresenter.loadSchoolTopicList(true, mGroupId);
	}

	/**
	 * Load-more callback of the RecyclerViewWithFooter interface; the RefreshLayout variant at the
	 * end of the class does the same.
	 */
	@Override
	public void onLoadMore() {
		mPresenter.loadSchoolTopicList(false, mGroupId);
	}

	@Override
	public void setPresenter(SchoolManageContract.Presenter presenter) {
		// The cast throws if any other Presenter implementation is passed.
		mPresenter = (SchoolManagePresenter) presenter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			mPresenter.loadSchoolTopicList(true, mGroupId);
		}
	}

	@Override
	protected void onDestroy() {
		// The presenter and adapter are released before the base class tears down; the null check
		// skips this if the presenter is already gone.
		if (mPresenter != null) {
			mPresenter.unSubscribe();
			mPresenter = null;
		}
		if (mAdapter != null) {
			mAdapter.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void showLoading() {
		showLoading(this);
	}

	@Override
	public void hideLoading() {
		stopLoading();
	}

	@Override
	public void hideSwipeLoading() {
		mRefreshLayout.finishRefresh();
	}

	@Override
	public void getDataError() {
		// Stops the refresh spinner and shows the error state. The custom text is set only while a
		// network connection exists; otherwise the empty view keeps its own ERROR text.
		hideSwipeLoading();
		mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
		if (NetWorkUtil.isNetworkConnected(this)){
			mEmptyView.setErrorText("未知错误，请重试！");
		}
	}

	@Override
	public void setNoMoreData() {
		mRefreshLayout.finishLoadMoreWithNoMoreData();
	}

	@Override
	public void showError(String msg) {
		ToastyUtil.showError(msg);
	}

	@Override
	public void showSchoolListDialog(TeacherSchoolListModel model) {
		// Cancel and outside taps are both disabled, so choosing a school and pressing OK is the
		// only way to close the dialog.
		final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View view = getLayoutInflater().inflate(R.layout.dialog_select_school, null, false);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		final NewSelectSchoolAdapter adapter = new NewSelectSchoolAdapter(this);
		adapter.addData(model.list);

		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL,
				ScreenUtil.dip2px(this, 1f), ResourceHelper.getColor(R.color.select_school_line)));
		recyclerView.setAdapter(adapter);

		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// gid 0 means no row is selected, so the dialog stays open.
				if (adapter.gid == 0) {
					showError("请先选择学校！");
				} else {
					// The choice is stored first, because the face-address request and the
					// first-page topic load both read mGroupId.
					mGroupId = adapter.gid;
					mPresenter.getFaceAddress(mGroupId);

					dialog.dismiss();
					mPresenter.loadSchoolTopicList(true, mGroupId);
					mRefreshLayout.autoRefresh();
				}
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public void setNoSchoolInfo() {
		ToastyUtil.showInfo("没有学校信息！");
		// The screen closes right after the notice.
		finish();
	}

	@Override
	public void addSchoolTopicInfo(List<TopicV2> data) {
		// Appends a page of topics to those already shown.
		mAdapter.addData(data);
	}

	@Override
	public void setSchoolTopicInfo(List<TopicV2> data) {
		// Replaces the whole list and hides the empty view.
		mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
		mAdapter.setData(data);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setNoData() {
		hideSwipeLoading();
		mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
	}

	@Override
	public void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> data) {
		mSchoolInfos.addAll(data);
		// With several schools, mGroupId is left as it was.
		if (data.size() == 1) {//只有一个学校时直接使用该学校
			mGroupId = data.get(0).groupId;
		}
	}

	@Override
	public void stopLoadMore() {
		mRefreshLayout.finishLoadMore();
	}

	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		mPresenter.loadSchoolTopicList(false, mGroupId);
	}
}
