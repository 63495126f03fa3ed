/*
 * Lets the user pick one honor from a three-column grid filtered by type, category and owner
 * spinners, and hands the pick back to the caller as an activity result. beforeInit reads the
 * currently chosen honor id from the intent. init starts the category load, sets up the title bar,
 * spinners, refresh layout and adapter, then fetches the first list. A spinner change that alters
 * its filter stores the new value and starts a pull-to-refresh, and onRefresh refetches with the
 * current mType, mImpressId and mOwnerType. Coming back from the manage screen with a refresh flag
 * resets the filters and refreshes again.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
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
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.HonorCategory;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.MyHonorHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class ChooseHonorActivity extends ActivityBase implements OnRefreshListener{

    /**
     * Intent extra holding the id of the honor to mark as chosen; beforeInit reads 0 when it is
     * absent.
     */
    public static final String EXTRA_HONOR_ID = "honor_id";

    /**
     * Used both to open the manage screen and to recognise its answer in onActivityResult.
     */
    public static final int REQUEST_CODE = 4096;
    /**
     * The result extras that an item tap fills in before finishing.
     */
    public static final String RESULT_DATA_HONOR_ID = "result_honor_id";
    public static final String RESULT_DATA_HONOR_URL = "result_honor_url";
    public static final String RESULT_DATA_HONOR_CONTENT = "result_honor_content";

    @BindView(R.id.choose_honor_title)
    TitleView mTitleView;
    @BindView(R.id.spinner_honor_type)
    NiceSpinner mSpinnerHonorType;
    @BindView(R.id.spinner_honor_category)
    NiceSpinner mSpinnerHonorCategory;
    @BindView(R.id.spinner_honor_owner)
    NiceSpinner mSpinnerHonorOwner;
    @BindView(R.id.honor_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.honor_recycler)
    RecyclerView mRecyclerView;

    private BaseRecyclerAdapter<Honor> mAdapter;
    /**
     * Backing list shared with the adapter; getHonorList replaces its contents in place, so the
     * adapter sees the change after notifyDataSetChanged.
     */
    private List<Honor> mHonors = new ArrayList<>();
    /**
     * Null until getCategory's callback succeeds; after that it holds the server categories with
     * an extra id-0 entry at index 0.
     */
    private List<HonorCategory> mCategoryList;
    /**
     * Current filters sent to getMyHonorListAsync; mType starts at -1, which onActivityResult
     * pairs with the first type spinner entry.
     */
    private int mType = -1;
    private int mImpressId = 0;
    private int mOwnerType = 0;

    /**
     * Compared with each item's id to decide which cell shows the check flag.
     */
    private long mHonorId = 0;

    /**
     * The caller receives result code 100 and the RESULT_DATA_ extras when an item is picked.
     */
    public static void startSelectHonor(Activity context, long honorId, int requestCode) {
        Intent intent = new Intent(context, ChooseHonorActivity.class);
        intent.putExtra(EXTRA_HONOR_ID, honorId);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent data = getIntent();
        if (data != null) {
            mHonorId = data.getLongExtra(EXTRA_HONOR_ID, 0);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The load is asynchronous, so the category spinner is filled only when the callback
        // returns, possibly after the first honor list.
        getCategory();
        mTitleView.setTitle(ResourceHelper.getString(R.string.choose_honor_title));
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(ResourceHelper.getString(R.string.icon_12));
        mTitleView.setRightButtonTextSize(25);
        mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current category list, which is null if the load has not finished,
                // and waits for a result under REQUEST_CODE.
                ManageHonorActivity.start(ChooseHonorActivity.this, mCategoryList, REQUEST_CODE);
            }
        });
        // The type listener below looks up the tapped label by its position in this list, so the
        // list order must match the spinner order.
        final List<String> typeset = new LinkedList<>(Arrays.asList(ResourceHelper.getString(R.string.honor_type1), ResourceHelper.getString(R.string.honor_type2)));
        mSpinnerHonorType.attachDataSource(typeset);
        final List<String> ownerset = new LinkedList<>(Arrays.asList(ResourceHelper.getString(R.string.honor_owner1),
                ResourceHelper.getString(R.string.honor_owner2, false),
                ResourceHelper.getString(R.string.honor_owner3)));
        mSpinnerHonorOwner.attachDataSource(ownerset);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        mAdapter = new BaseRecyclerAdapter<Honor>(ChooseHonorActivity.this, mHonors, R.layout.view_honor_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, final Honor item, int position, boolean isScrolling) {
                RelativeLayout rootLayout = holder.getView(R.id.root_layout);
                ImageView honorImg = holder.getView(R.id.honor_img);
                TextView honorName = holder.getView(R.id.honor_name);
                IconTextView chooseFlag = holder.getView(R.id.choose_flag);
                GlideUtil.setRawImage(item.icon, honorImg);
                honorName.setText(item.name);
                // Only the item whose id equals mHonorId shows the check mark; with the default 0,
                // none does unless an item has id 0.
                if (item.id == mHonorId) {
                    chooseFlag.setVisibility(View.VISIBLE);
                } else {
                    chooseFlag.setVisibility(View.GONE);
                }
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The content extra is the type spinner's current text, a colon and the
                        // honor name; for example, label "Class" and name "Star" give
                        // "Class:Star".
                        Intent data = new Intent();
                        data.putExtra(RESULT_DATA_HONOR_ID, item.id);
                        data.putExtra(RESULT_DATA_HONOR_URL, item.icon);
                        data.putExtra(RESULT_DATA_HONOR_CONTENT, mSpinnerHonorType.getText() + ":" + item.name);
                        // The result code is 100 rather than RESULT_OK, so callers must test for
                        // 100.
                        setResult(100, data);
                        finish();
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mSpinnerHonorType.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the tapped label back to a numeric type and refreshes only when it differs,
                // so picking the same entry again makes no network call.
                int typeNum = MyHonorHelper.getHonorType(typeset.get(i));
                if (typeNum != mType) {
                    mType = typeNum;
                    mRefreshLayout.autoRefresh();
                }
            }
        });
        mSpinnerHonorCategory.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mCategoryList directly, which lines up because the spinner
                // was filled from that same list.
                int impressId = mCategoryList.get(i).id;
                if (impressId != mImpressId) {
                    mImpressId = impressId;
                    mRefreshLayout.autoRefresh();
                }
            }
        });
        mSpinnerHonorOwner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int ownerType = MyHonorHelper.getOwnerType(ownerset.get(i));
                if (ownerType != mOwnerType) {
                    mOwnerType = ownerType;
                    mRefreshLayout.autoRefresh();
                }
            }
        });
        // The first load runs with the starting filters and does not go through autoRefresh.
        getHonorList();
    }

    /**
     * Errors are ignored, which leaves mCategoryList null.
     */
    private void getCategory() {
        AppService.getInstance().getHonorMainCategoryListAsync(new IAsyncCallback<ApiDataResult<List<HonorCategory>>>() {
            @Override
            public void onError(ErrorInfo error) {

            }

            @Override
            public void onComplete(ApiDataResult<List<HonorCategory>> data) {
                // A result counts as success only when it has result code 0 and non-null data.
                if (data != null && data.resultCode == 0 && data.data != null) {
                    mCategoryList = addAllType2Category(data.data);
                    mSpinnerHonorCategory.attachDataSource(mCategoryList);
                }
            }
        });
    }

    /**
     * Puts a category with id 0, named by R.string.honor_category1, at the front unless an entry
     * with that name already exists. The list is changed in place and returned, and id 0 matches
     * mImpressId's starting value.
     */
    private List<HonorCategory> addAllType2Category(List<HonorCategory> mCategoryList) {
        boolean hasType = false;
        String categoryName = getString(R.string.honor_category1);
        for (int i=0; i<mCategoryList.size(); i++) {
            if (categoryName.equals(mCategoryList.get(i).name)) {
                hasType = true;
                // Setting i to the size ends the loop at the first match.
                i = mCategoryList.size();
            }
        }
        if (!hasType) {
            HonorCategory category = new HonorCategory();
            category.id = 0;
            category.name = categoryName;
            mCategoryList.add(0, category);
        }
        return mCategoryList;
    }

    /**
     * Fetches with the three current filters; both the error and the completion path call
     * finishRefresh(1000), closing the refresh header after a 1000 ms delay.
     */
    private void getHonorList() {
        AppService.getInstance().getMyHonorListAsync(mType, mImpressId, mOwnerType, new IAsyncCallback<ApiDataResult<List<Honor>>>() {
            @Override
            public void onError(ErrorInfo error) {
                mRefreshLayout.finishRefresh(1000);
            }

            @Override
            public void onComplete(ApiDataResult<List<Honor>> data) {
                mRefreshLayout.finishRefresh(1000);
                // The list is replaced only on result code 0; otherwise the old items stay and the
                // server message is shown.
                if (data != null && data.resultCode == 0) {
                    mHonors.clear();
                    mHonors.addAll(data.data);
                    mAdapter.notifyDataSetChanged();
                } else if (data != null) {
                    ToastyUtil.showError(data.resultMsg);
                }
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_choose_honor;
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getHonorList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the manage screen's answer, and returns early unless it was RESULT_OK.
        if (requestCode == REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                return;
            }
            int newType = data.getIntExtra("honor_type_result", 0);
            // Without this flag set, nothing changes.
            boolean ifRefresh = data.getBooleanExtra("honor_refresh_result", false);
            if (ifRefresh) {
                if (newType != mType) {
                    // Type -1 selects spinner position 0 and -2 selects position 1; any other
                    // value changes mType without moving the spinner.
                    if (newType == -1) {
                        mSpinnerHonorType.setSelectedIndex(0);
                    } else if (newType == -2) {
                        mSpinnerHonorType.setSelectedIndex(1);
                    }
                    mType = newType;
                }
                // Category and owner go back to their first entries and to 0, then autoRefresh
                // leads to onRefresh, which refetches with the new filters.
                mImpressId = 0;
                mOwnerType = 0;
                mSpinnerHonorCategory.setSelectedIndex(0);
                mSpinnerHonorOwner.setSelectedIndex(0);
                mRefreshLayout.autoRefresh();
            }
        }
    }
}
