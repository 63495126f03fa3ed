/*
 * Shows the sign-in ranking for the last selected group as a list. init sets the title, starts
 * loadData and builds the adapter over mTopSignIns; loadData's callback later refills that same
 * list and notifies the adapter. The ranking period sent with the request is mType, set to the
 * weekly rank in beforeInit. Each row shows avatar, name, total and current counts and its rank
 * number, and the first three rows get their own trophy colours.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.TopSignIn;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Description 签到排行列表
 */

public class SignInListActivity extends ActivityBase {

    @BindView(R.id.sign_in_recycler)
    RecyclerView mRecyclerView;

    @BindView(R.id.sign_in_title)
    TitleView mTitleView;

    /**
     * The adapter and the callback share one list object. The callback edits mTopSignIns in place,
     * so the adapter sees new rows after notifyDataSetChanged without being rebuilt.
     */
    private BaseRecyclerAdapter<TopSignIn> mAdapter;
    private List<TopSignIn> mTopSignIns;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_sign_in_list;
    }

    /**
     * Prepares the list and the period that init and loadData read.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
        mTopSignIns = new ArrayList<>();
        mType = RANK_WEEK;
    }

    @Override
    protected void init(Bundle bundle) {
        mTitleView.setTitle("本周签到");
        mTitleView.setLeftButtonAsFinish(this);
        loadData();
        mAdapter = new BaseRecyclerAdapter<TopSignIn>(this, mTopSignIns, R.layout.layout_item_sign) {

            @Override
            public void convert(BaseRecyclerHolder holder, TopSignIn topSignIn, int position, boolean isSrolling) {
                holder.setAvatarByUrl(R.id.item_sign_avatar, topSignIn.childInfo.icon)
                        .setText(R.id.item_sign_name, topSignIn.childInfo.userName)
                        .setText(R.id.item_sign_total, String.format(Locale.CHINA, "总签到:%d", topSignIn.totalCount))
                        .setText(R.id.item_sign_num, String.valueOf(topSignIn.nowCount))
                        .setText(R.id.item_sign_trophy_text, String.format(Locale.CHINA, "NO.%d", position + 1));
                // Positions 0, 1 and 2 show the trophy icon in colours sign_1 to sign_3. From
                // position 3 onward the icon is hidden and the text uses sign_4.
                if (position == 0) {
                    holder.setTextColor(R.id.item_sign_trophy_icon, ResourceHelper.getColor(R.color.sign_1))
                            .setViewVisible(R.id.item_sign_trophy_icon, View.VISIBLE)
                            .setTextColor(R.id.item_sign_trophy_text, ResourceHelper.getColor(R.color.sign_1));
                }
                else if (position == 1) {
                    holder.setTextColor(R.id.item_sign_trophy_icon, ResourceHelper.getColor(R.color.sign_2))
                            .setViewVisible(R.id.item_sign_trophy_icon, View.VISIBLE)
                            .setTextColor(R.id.item_sign_trophy_text, ResourceHelper.getColor(R.color.sign_2));
                }
                else if (position == 2) {
                    holder.setTextColor(R.id.item_sign_trophy_icon, ResourceHelper.getColor(R.color.sign_3))
                            .setViewVisible(R.id.item_sign_trophy_icon, View.VISIBLE)
                            .setTextColor(R.id.item_sign_trophy_text, ResourceHelper.getColor(R.color.sign_3));
                }
                else {
                    holder.setViewVisible(R.id.item_sign_trophy_icon, View.GONE)
                            .setTextColor(R.id.item_sign_trophy_icon, ResourceHelper.getColor(R.color.sign_4))
                            .setTextColor(R.id.item_sign_trophy_text, ResourceHelper.getColor(R.color.sign_4));
                }
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 1, 2, R.color.circle_black));
        mRecyclerView.setAdapter(mAdapter);
    }



    /**
     * Period codes passed as the ranking type to getSigninRankingAsync; this class only ever uses
     * RANK_WEEK.
     */
    public static final int RANK_WEEK = 1;

    public static final int RANK_MONTH = 2;

    public static final int RANK_TOTAL = 3;

    private int mType;

    private void loadData() {

        showLoading(this);

        // With no selected group there is nothing to request, and the list stays as it is.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group == null) {
            return;
        }

        AppService.getInstance().getSigninRankingAsync(
                group.gid,
                mType,
                new IAsyncCallback<ApiDataResult<List<TopSignIn>>>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // The toast shows errorInfo.error's message, and the list keeps its
                        // previous rows.
                        ToastyUtil.showError("获取数据错误:" + errorInfo.error.getMessage());
                        stopLoading();
                    }

                    @Override
                    public void onComplete(ApiDataResult<List<TopSignIn>> result) {
                        // Rows are replaced only when the result and its data are non-null and
                        // resultCode is 0. Any other result leaves the list untouched, while the
                        // loading indicator is stopped in every case.
                        if (result != null && result.data != null) {
                            if (result.resultCode == 0) {
                                mTopSignIns.clear();
                                mTopSignIns.addAll(result.data);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        stopLoading();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the views through SignInListActivity_ViewBinding, with the window's decor view as
        // the search root.
        ButterKnife.bind(this);
    }

}
