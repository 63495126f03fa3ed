/*
 * Shows a paged, pull-to-refresh list of congestion-check action items for one school, acting as
 * the view side of a presenter pair. init sets up the refresh layout and list, then either reuses
 * the last stored school id or asks the presenter for the school list, which may end in a
 * selection dialog. The school id lives in sid, which every refresh and load-more passes to the
 * presenter, so it has to be set before a refresh fires. The presenter calls back into the view
 * methods to fill or extend the list, stop spinners, or show empty and error states.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.module.schoolmanage.home.NewSelectSchoolAdapter;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class CongestionCheckActivity extends ActivityBase implements CongestionCheckContract.View,OnRefreshListener,OnLoadMoreListener{
    /**
     * Holds the displayed items; the size of its mData is the offset for the next load-more page.
     */
    CongestionCheckAdapter mAdapter;
    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    CongestionCheckPresenter mPresenter;
    /**
     * School group id as a decimal string, set from the stored id, the dialog choice or a
     * one-school list; null until one of those runs.
     */
    String sid;
    /**
     * Collects every school list received; entries are only appended, never cleared.
     */
    List<TeacherSchoolListModel.SchoolInfo>mSchoolInfos=new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_congestion_check;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle("拥堵检测");
        mTitleView.setLeftButtonAsFinish(this);

        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(R.color.blue);
        // Turns off touches on the list content while a page is loading.
        mRefreshLayout.setDisableContentWhenLoading(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this,
                LinearLayoutManager.HORIZONTAL, 1, ResourceHelper.getColor(R.color.white_ischool_item)));
        mAdapter = new CongestionCheckAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mPresenter=new CongestionCheckPresenter(this);

        //获取上一次的id
        long lastSelectedGroupId = UserConfig.getCurrentUserInstance().getLastSelectedSchoolId();
        // A stored id of 0 means no school was remembered, so the school list is fetched first and
        // sid is set later; otherwise an id such as 1024 becomes "1024" and a refresh starts at
        // once.
        if (lastSelectedGroupId == 0) {
            //学校列表
            mPresenter.loadSchoolList();
        } else {
            sid = lastSelectedGroupId + "";
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The offset is the number of items already shown, so with 24 loaded the presenter asks
        // for the next 12 starting at 24.
        mPresenter.loadActionsList(false,sid,mAdapter.mData.size());
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always starts again at offset 0 and replaces the list contents.
        mPresenter.loadActionsList(true,sid,0);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request through the presenter and drops the reference before the
        // base class tears down.
        if(mPresenter!=null){
            mPresenter.unSubscribe();
            mPresenter=null;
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
        hideSwipeLoading();
        // Puts the placeholder in its error state; the custom text is set only when the device is
        // online, otherwise the view keeps its current error text.
        mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);

        if (NetWorkUtil.isNetworkConnected(this)) {
            mEmptyView.setErrorText("未知错误，请重试！");
        }
    }

    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();;
    }

    @Override
    public void showError(String errorMsg) {
        ToastyUtil.showError(errorMsg);
    }

    @Override
    public void showSchoolListDialog(List<TeacherSchoolListModel.SchoolInfo> schoolInfoList) {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        // Back and outside taps cannot close the dialog, so it closes only after a school is
        // confirmed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View root= getLayoutInflater().inflate(R.layout.dialog_select_school,null,false);
        RecyclerView recyclerView= (RecyclerView) root.findViewById(R.id.recyclerView);
        final NewSelectSchoolAdapter adapter=new NewSelectSchoolAdapter(this);
        adapter.addData(schoolInfoList);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.addItemDecoration(new RecyclerViewDivider(this,
                LinearLayoutManager.HORIZONTAL, ScreenUtil.dip2px(this, 1),
                ResourceHelper.getColor(R.color.select_school_line)));
        recyclerView.setAdapter(adapter);

        root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gid of 0 on the adapter counts as no selection, so the dialog stays open and a
                // toast asks for a choice.
                if(adapter.gid==0){
                    showError("请先选择学校！");
                }else{
                    // sid must be set before autoRefresh, because the onRefresh it triggers reads
                    // sid.
                    sid=adapter.gid+"";
                    dialog.dismiss();
                    mRefreshLayout.autoRefresh();
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    @Override
    public void setNoSchoolInfo() {
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void addActionInfo(List<ActionModel.ActionItem>mData) {
        mAdapter.addData(mData);
    }

    @Override
    public void setActionInfo(List<ActionModel.ActionItem> mData) {
        mAdapter.setData(mData);
    }

    @Override
    public void setNoData() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mEmptyView.setEmptyText("当前没有拥堵检测数据");
    }

    @Override
    public void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> schoolInfoList) {
        mSchoolInfos.addAll(schoolInfoList);
        // With exactly one school its id is stored here, because the presenter loads that school
        // directly with no dialog, and later refreshes and load-more still need sid.
        if(schoolInfoList.size()==1){
            sid=schoolInfoList.get(0).groupId+"";
        }
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

}
