/*
 * Shows the honor templates of one type in a three-column grid, lets the user mark one, and
 * returns that template's id and icon url to the caller. A caller opens it through start for a
 * result; beforeInit reads the extras, then init sets up the title bar, refresh header and adapter
 * and triggers the first load. The first load and pull-to-refresh both go through getHonorInfo,
 * which refills the list the adapter is built on. mHonorId serves both as the preselected template
 * and as the current choice.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.HonorTemplate;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class HonorTemplateActivity extends ActivityBase implements OnRefreshListener {
    public static final String EXTRA_HONOR_ID = "honor_id";
    public static final String EXTRA_HONOR_TYPE = "honor_type";
    /**
     * Keys of the result intent built by the confirm button, under which the caller finds the
     * chosen template id and icon url.
     */
    public static final String RESULT_ID_DATA = "id";
    public static final String RESULT_URL_DATA = "url";

    @BindView(R.id.honor_template_title)
    TitleView mTitleView;
    @BindView(R.id.honor_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.honor_recycler)
    RecyclerView mRecyclerView;

    private BaseRecyclerAdapter<HonorTemplate> mAdapter;
    /**
     * The adapter is built over this same instance, so getHonorInfo changes its contents in place
     * instead of assigning a new list.
     */
    private List<HonorTemplate> mHonorTemplates = new ArrayList<>();
    /**
     * Starts as the id passed in, so that template shows checked after the first load; each cell
     * tap overwrites it.
     */
    private int mHonorId;
    private int mHonorType;
    /**
     * Set only by a cell tap, so it stays null if the user confirms without tapping any cell.
     */
    private String mHonorUrl;

    public static void start(android.app.Activity activity, int honorId, int honorType, int requestCode) {
        Intent intent = new Intent(activity, HonorTemplateActivity.class);
        intent.putExtra(EXTRA_HONOR_ID, honorId);
        intent.putExtra(EXTRA_HONOR_TYPE, honorType);
        // The requestCode comes back in the caller's onActivityResult together with the id and url
        // extras.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to 0 for both the id and the type.
            mHonorId = intent.getIntExtra(EXTRA_HONOR_ID, 0);
            mHonorType = intent.getIntExtra(EXTRA_HONOR_TYPE, 0);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle(ResourceHelper.getString(R.string.honor_template_title));
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonAsFinish(this);

        mTitleView.setRightButtonText(ResourceHelper.getString(R.string.activity_ask_answer_sure));
        mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the current selection; with no tap this is the incoming id paired with a
                // null url.
                intent.putExtra(RESULT_ID_DATA, mHonorId);
                intent.putExtra(RESULT_URL_DATA, mHonorUrl);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);

        // Three columns, scrolling vertically.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        mAdapter = new BaseRecyclerAdapter<HonorTemplate>(this, mHonorTemplates, R.layout.view_honor_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, final HonorTemplate item, int position, boolean isScrolling) {
                RelativeLayout rootLayout = holder.getView(R.id.root_layout);
                ImageView honorImg = holder.getView(R.id.honor_img);
                TextView honorName = holder.getView(R.id.honor_name);
                IconTextView chooseFlag = holder.getView(R.id.choose_flag);

                honorName.setVisibility(View.VISIBLE);
                GlideUtil.setRawImage(item.icon, honorImg);

                // The check mark depends only on a comparison with mHonorId, so each rebind shows
                // the current choice.
                if (item.id == mHonorId) {
                    chooseFlag.setVisibility(View.VISIBLE);
                } else {
                    chooseFlag.setVisibility(View.GONE);
                }

                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the selection fields change here, not the list.
                        mHonorId = item.id;
                        mHonorUrl = item.icon;
                        // Rebinds every cell so the old check mark is hidden and the new one
                        // shown.
                        notifyDataSetChanged();
                    }
                });
            }
        };

        mRecyclerView.setAdapter(mAdapter);
        getHonorInfo();
    }

    private void getHonorInfo() {
        // mHonorType picks which set of templates the server returns.
        AppService.getInstance().getHonorTemplateListAsync(mHonorType, new IAsyncCallback<ApiDataResult<List<HonorTemplate>>>() {
            @Override
            public void onError(ErrorInfo error) {
                // finishRefresh(1000) closes the refresh header after a 1000 ms delay; the error,
                // non-zero and success branches all end with it.
                mRefreshLayout.finishRefresh(1000);
            }

            @Override
            public void onComplete(ApiDataResult<List<HonorTemplate>> honorTemplateListApiResult) {
                // A non-zero result code shows the server's message and leaves the current list as
                // it is.
                if (honorTemplateListApiResult.resultCode != 0) {
                    ToastyUtil.showError(honorTemplateListApiResult.resultMsg);
                    mRefreshLayout.finishRefresh(1000);
                    return;
                }

                if (honorTemplateListApiResult != null && honorTemplateListApiResult.resultCode == 0) {
                    // Clearing before addAll replaces the old templates rather than appending to
                    // them, so a refresh never shows duplicates.
                    mHonorTemplates.clear();
                    mHonorTemplates.addAll(honorTemplateListApiResult.data);
                    mAdapter.notifyDataSetChanged();
                }

                mRefreshLayout.finishRefresh(1000);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull runs the same load as the first open.
        getHonorInfo();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_honor_template;
    }
}
