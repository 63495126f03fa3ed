/*
 * Lists activities for the user to pick from. init sets up the title, an adapter with no data and
 * the list, then loads once. The load shows a spinner; its callback stops the spinner and sets the
 * empty view to error, empty or hidden, filling the adapter only when there are items. Tapping a
 * row's name returns that item and closes the screen.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ActivitysModel;
import com.welnoto.ischool.model.ActivitysResultModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

/**
 * 发班圈时选择参加的活动（标签）：返回活动名n和活动id i
 */
public class ActTagActivity extends ActivityBase {
    /**
     * Only one request is made, for the first 50 items.
     */
    private static final int PAGE_SIZE = 50;

    private ListEmptyView mEmptyView;
    private CommonRecyclerAdapter<ActivitysModel> mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_act_tag;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = (TitleView) findViewById(R.id.act_tag_title);
        titleView.setTitle("选择活动");
        titleView.setLeftButtonAsFinish(this);
        mEmptyView = (ListEmptyView) findViewById(R.id.emptyView);

        // The adapter starts with no data; setData fills it when the request succeeds.
        mAdapter = new CommonRecyclerAdapter<ActivitysModel>(this, null, R.layout.layout_item_act_tag) {
            @Override
            public void convert(CommonRecyclerHolder holder, ActivitysModel item) {
                holder.setTextViewText(R.id.tv_name, item.name);
                // The listener is attached to the tv_name view of each row.
                holder.setOnClickListener(new ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder>() {
                    @Override
                    public void onClick(View v, int position, CommonRecyclerHolder holder) {
                        // The item is read using the position passed at click time, not the item
                        // bound in convert.
                        ActivitysModel activity = mAdapter.mData.get(position);
                        Intent data = new Intent();
                        data.putExtra("n", activity.name);
                        data.putExtra("i", activity.id);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, R.id.tv_name);
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        loadActivities();
    }

    private void loadActivities() {
        showLoading(this);
        AppService.getInstance().getActivitysSxAsync(0, PAGE_SIZE, new IAsyncCallback<ApiDataResult<ActivitysResultModel>>() {
            @Override
            public void onError(ErrorInfo error) {
                // Loading stops on every path before the empty view is set.
                stopLoading();
                mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
                ToastyUtil.showError("获取活动失败：" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<ActivitysResultModel> result) {
                stopLoading();
                // A missing result, a non-zero resultCode or missing data shows the error state
                // without a toast, unlike a failed request.
                if (result == null || result.resultCode != 0 || result.data == null) {
                    mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
                    return;
                }
                // A null or empty list shows the empty state; otherwise the list replaces the
                // adapter's data.
                if (result.data.list == null || result.data.list.size() == 0) {
                    mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
                } else {
                    mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
                    mAdapter.setData(result.data.list);
                }
            }
        });
    }
}
