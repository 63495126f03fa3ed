/*
 * Shows the user's honors in a three-column grid, filtered by a type spinner (type -1 or -2) and a
 * category spinner (impress id, 0 meaning all), and lets the user delete an honor or start
 * creating one. Categories come from the launching intent, or from the server when that list is
 * absent or empty. Changing a filter, deleting an honor or returning from a creation calls
 * autoRefresh on the refresh layout. Its onRefresh runs getHonorList, which replaces mHonors and
 * notifies the footer wrapper. The type and refresh flag returned by a creation are kept and
 * passed back to the caller when the page closes.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.HeaderAndFooterWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.HonorCategory;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.MyHonorHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class ManageHonorActivity extends ActivityBase implements OnRefreshListener {

	/**
	 * 跳转到该页面时,传递荣誉分类的key值
	 */
	public static final String EXTRA_HONOR_CATEGORY = "honor_category";

	@BindView(R.id.manage_honor_title) TitleView mTitleView;//标题栏顶部
	@BindView(R.id.spinner_honor_type) NiceSpinner mSpinnerHonorType;//荣誉类型下拉
	@BindView(R.id.spinner_honor_category) NiceSpinner mSpinnerHonorCategory;//荣誉分类下拉
	@BindView(R.id.honor_refresh) SmartRefreshLayout mRefreshLayout;
	@BindView(R.id.honor_recycler) RecyclerView mRecyclerView;//荣誉GridView
	@BindView(R.id.empty_layout) LinearLayout mEmptyLayout;//表示空页面，即没有荣誉时展示
	@BindView(R.id.honor_add) TextView mTvHonorAdd1;//添加荣誉的+号，空页面时展示
	/**
	 * Not annotated: it lives in the footer inflated in init, so it is looked up there and given
	 * its own click listener.
	 */
	TextView mTvHonorAdd2;//添加荣誉的+号,footerView中

	private static final int OWNER_TYPE = 2;//查询荣誉列表时的所有者类型

	private List<Honor> mHonors = new ArrayList<>();//显示列表数据
	private BaseRecyclerAdapter<Honor> mAdapter;
	private HeaderAndFooterWrapper mWrapper;
	private List<HonorCategory> mCategoryList;

	/**
	 * Compared with the value MyHonorHelper derives from the type spinner text and with the type
	 * returned after a creation; -1 corresponds to spinner index 0 and -2 to index 1.
	 */
	private int mType = -1; //荣誉类型 -1 或 -2, 默认 -1
	/**
	 * Compared with the selected category's id; it is reset to 0, together with spinner index 0,
	 * after a creation that asks for a refresh.
	 */
	private int mImpressId = 0; //荣誉类别 0 代表全部
	View mFooterView;
	public static final int REQUEST_CODE = 4096;//跳转到创建荣誉页面的requestCode

	public static final String RESULT_TYPE_DATA = "honor_type_result";
	public static final String RESULT_REFRESH_DATA = "honor_refresh_result";//判断是否需要刷新的key
	/**
	 * Stays -1 unless a creation returns, and is sent back by passResult either way.
	 */
	private int mCreateType = -1;//创建荣誉时传递的type值
	private boolean mCreateRefresh = false;//创建荣誉时传递的刷新标记 true: 需要调用相应接口更新荣誉列表; false: 不用刷新

	@Override
	protected void beforeInit() {
		super.beforeInit();
		// The cast expects the serializable list put by start; when there is no list,
		// mCategoryList stays null and init requests the categories instead.
		Intent intent = getIntent();
		if (intent != null) {
			// 获取传递过来的荣誉类别
			mCategoryList = (List<HonorCategory>) intent.getSerializableExtra(EXTRA_HONOR_CATEGORY);
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Title
		mTitleView.setTitle(ResourceHelper.getString(R.string.manage_honor_title));
		mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
		mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow goes through passResult, so the caller gets the same result as
				// from a hardware back press.
				passResult();
			}
		});

		//添加荣誉图标
		mTitleView.setRightButtonText(ResourceHelper.getString(R.string.icon_add_teacher));
		mTitleView.setRightButtonTextSize(25);
		mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
		mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchAddHonor();
			}
		});

		//荣誉类型下拉
		List<String> typeset = new LinkedList<>(
				Arrays.asList(ResourceHelper.getString(R.string.honor_type1), ResourceHelper.getString(R.string.honor_type2)));
		// The order of these two strings fixes the indexes that onActivityResult selects for types
		// -1 and -2.
		mSpinnerHonorType.attachDataSource(typeset);

		// 绑定荣誉类别
		if (mCategoryList != null && mCategoryList.size() != 0) {
			// A passed-in list is attached as it is, without the 'all' entry that
			// addAllType2Category adds to server data.
			mSpinnerHonorCategory.attachDataSource(mCategoryList);
		} else { // 请求荣誉类别
			getCategory();
		}

		//下拉刷新
		mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
		mRefreshLayout.setOnRefreshListener(this);
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));

		//添加GridView每个荣誉item
		mAdapter = new BaseRecyclerAdapter<Honor>(this, mHonors, R.layout.view_honor_item) {
			@Override
			public void convert(BaseRecyclerHolder holder, final Honor item, int position, boolean isScrolling) {
				RelativeLayout rootLayout = holder.getView(R.id.root_layout);
				ImageView honorImg = holder.getView(R.id.honor_img);
				TextView honorName = holder.getView(R.id.honor_name);
				final IconTextView deleteFlag = holder.getView(R.id.delete_flag);
				GlideUtil.setRawImage(item.icon, honorImg);
				honorName.setText(item.name);
				// Every item shows its delete flag, and tapping it asks for confirmation before
				// deleting the honor by id.
				deleteFlag.setVisibility(View.VISIBLE);
				deleteFlag.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						showDeleteDialog(item.id);
					}
				});
			}
		};

		//添加底部footer view view_honor_manage_footer
		mFooterView = LayoutInflater.from(this).inflate(R.layout.view_honor_manage_footer, mRecyclerView, false);
		mTvHonorAdd2 = mFooterView.findViewById(R.id.honor_add);
		mTvHonorAdd2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				addHonor();
			}
		});
		// The wrapper, not mAdapter, is set on the RecyclerView, so data changes are notified
		// through mWrapper.
		mWrapper = new HeaderAndFooterWrapper(mAdapter);
		mWrapper.addFootView(mFooterView);
		mRecyclerView.setAdapter(mWrapper);

		//荣誉类型下拉选择监听
		mSpinnerHonorType.addOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int newType = MyHonorHelper.getHonorType(typeset.get(position));
				// Reloads only when the mapped type actually changes, so picking the current type
				// again does nothing.
				if (newType != mType) {
					mType = newType;
					mRefreshLayout.autoRefresh();
				}
			}
		});
		//荣誉类别下拉选择监听
		mSpinnerHonorCategory.addOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes mCategoryList directly, which is the same list
				// attached to the category spinner.
				int newImpressId = mCategoryList.get(position).id;
				if (newImpressId != mImpressId) {
					mImpressId = newImpressId;
					mRefreshLayout.autoRefresh();
				}
			}
		});

		//获取荣誉列表
		getHonorList();
	}

	/**
	 * 获取荣誉类别
	 */
	private void getCategory() {
		AppService.getInstance().getHonorMainCategoryListAsync(new IAsyncCallback<ApiDataResult<List<HonorCategory>>>() {
			@Override
			public void onComplete(ApiDataResult<List<HonorCategory>> result) {
				// A nonzero resultCode, like onError, leaves the category spinner unchanged.
				if (result.resultCode != 0) {
					return;
				}

				if (result != null && result.resultCode == 0 && result.data != null) {
					mCategoryList = addAllType2Category(result.data);
					mSpinnerHonorCategory.attachDataSource(mCategoryList);
				}
			}

			@Override public void onError(ErrorInfo error) {
			}
		});
	}

	/**
	 * 将全部这个类别添加到请求的荣誉类别列表中
	 */
	private List<HonorCategory> addAllType2Category(List<HonorCategory> data) {
		// Scans for an entry whose name equals the 'all' string; setting i to the size ends the
		// loop at the first match. If there is no match, a category with id 0 is inserted at index
		// 0, so the first spinner entry maps to mImpressId 0. For example, a server list [A, B]
		// becomes [all(0), A, B]. The list passed in is modified and returned.
		String value = getString(R.string.honor_category1);
		boolean hasExist = false;
		for (int i = 0; i < data.size(); i++) {
			HonorCategory category = data.get(i);
			if (value.equals(category.name)) {
				i = data.size();
				hasExist = true;
			}
		}

		if (!hasExist) {//如果没有存在过全部这个类别, 将它加入到列表请求的数据中
			HonorCategory categoryTmp = new HonorCategory();
			categoryTmp.id = 0;
			categoryTmp.name = value;
			data.add(0, categoryTmp);
		}

		return data;
	}

	/**
	 * 获取荣誉列表
	 */
	private void getHonorList() {
		// Sends the current mType, mImpressId and the fixed owner type 2; every outcome ends with
		// finishRefresh(1000), which stops the pull animation after a 1000 ms delay.
		AppService.getInstance().getMyHonorListAsync(mType, mImpressId, OWNER_TYPE, new IAsyncCallback<ApiDataResult<List<Honor>>>() {
			@Override
			public void onComplete(ApiDataResult<List<Honor>> result) {
				// A nonzero code shows the server message and keeps the current list.
				if (result.resultCode != 0) {
					ToastyUtil.showError(result.resultMsg);
					mRefreshLayout.finishRefresh(1000);
					return;
				}

				if (result != null && result.resultCode == 0) {
					// An empty result shows the empty layout, which has its own add button, and
					// hides the footer; a non-empty result does the reverse, and each case sets a
					// matching background color.
					if (result.data.size() == 0) {
						mEmptyLayout.setVisibility(View.VISIBLE);
						mFooterView.setVisibility(View.GONE);
						mRefreshLayout.setBackgroundColor(ResourceHelper.getColor(R.color.main_bg_color));
					} else {
						mEmptyLayout.setVisibility(View.GONE);
						mFooterView.setVisibility(View.VISIBLE);
						mRefreshLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white1));
					}

					//GridView，显示荣誉
					mHonors.clear();
					mHonors.addAll(result.data);
					mWrapper.notifyDataSetChanged();
				}

				mRefreshLayout.finishRefresh(1000);
			}

			@Override public void onError(ErrorInfo error) {
				mRefreshLayout.finishRefresh(1000);
			}
		});

	}

	/**
	 * 删除荣誉
	 */
	private void deleteHonor(long honorId) {
		AppService.getInstance().deleteHonorAsync(honorId, new IAsyncCallback<ApiResult>() {
			@Override
			public void onComplete(ApiResult result) {
				// Any completion, whatever its resultCode, reloads the list; onError does nothing.
				mRefreshLayout.autoRefresh();
			}

			@Override public void onError(ErrorInfo error) {

			}
		});
	}

	@Override protected int getContentViewLayoutID() {
		return R.layout.activity_manage_honor;
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		getHonorList();
	}

	/**
	 * The generated binding also attaches this to the honor_add view in the activity layout, and
	 * the footer button calls it as well.
	 */
	@OnClick(R.id.honor_add)
	void addHonor() {
		launchAddHonor();
	}

	private void launchAddHonor() {
		List<String> data = new ArrayList<>();
		data.add(ResourceHelper.getString(R.string.honor_create_positive));
		data.add(ResourceHelper.getString(R.string.honor_create_negative));
		showDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 starts creation with type -1 and position 1 with type -2, both under
				// REQUEST_CODE, so the outcome reaches onActivityResult.
				switch (position) {
					case 0://正面评价
						CreateHonorActivity.start(ManageHonorActivity.this, -1, REQUEST_CODE);
						break;
					case 1://负面评价
						CreateHonorActivity.start(ManageHonorActivity.this, -2, REQUEST_CODE);
						break;
				}
			}
		}, data);
	}

	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
		SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list);
		// The dialog is shown only when canUpdateUI allows it, but it is returned either way.
		if (canUpdateUI()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 删除荣誉时展示的dialog
	 */
	private void showDeleteDialog(final long honorId) {
		new AlertDialog(this).builder()
				.setCancelable(false)
				.showHeader(true)
				.setHeaderText(ResourceHelper.getString(R.string.icon_13), R.drawable.delete_honor_header_bg)
				.setButtonSame(true)
				.setTitle(ResourceHelper.getString(R.string.honor_delete_confirm))
				.setPositiveButton(ResourceHelper.getString(R.string.alert_dialog_cancel), new View.OnClickListener() {
					@Override public void onClick(View v) {

					}
				})
				.setNegativeButton(ResourceHelper.getString(R.string.activity_ask_answer_sure), new View.OnClickListener() {
					@Override public void onClick(View v) {
						deleteHonor(honorId);
					}
				})
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			// Only results from the creation page are handled here; a result other than RESULT_OK
			// changes nothing.
			if (resultCode != RESULT_OK) {
				return;
			}

			mCreateType = data.getIntExtra(RESULT_TYPE_DATA, 0);
			mCreateRefresh = data.getBooleanExtra(RESULT_REFRESH_DATA, false);
			// Example: creating with type -2 while viewing -1 selects type index 1, sets mType to
			// -2, resets the category to all (index 0, id 0) and reloads. A type other than -1 or
			// -2 moves no spinner but still becomes mType.
			if (mCreateRefresh) {
				if (mCreateType != mType) {
					if (mCreateType == -1) {
						mSpinnerHonorType.setSelectedIndex(0);
					} else if (mCreateType == -2) {
						mSpinnerHonorType.setSelectedIndex(1);
					}

					mType = mCreateType;
				}

				mImpressId = 0;
				mSpinnerHonorCategory.setSelectedIndex(0);

				mRefreshLayout.autoRefresh();
			}
		}
	}

	/**
	 * Skips the default back handling; passResult finishes the page with RESULT_OK.
	 */
	@Override public void onBackPressed() {
		passResult();
	}

	/**
	 * Always returns RESULT_OK; the extras hold -1 and false unless a creation returned, so the
	 * caller can decide whether to reload.
	 */
	private void passResult() {
		Intent intent = new Intent();
		intent.putExtra(RESULT_TYPE_DATA, mCreateType);
		intent.putExtra(RESULT_REFRESH_DATA, mCreateRefresh);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Launch helper: the list is cast to Serializable for the extra, and the result arrives at the
	 * caller under requestCode.
	 */
	public static void start(Activity activity, List<HonorCategory> categoryList, int requestCode) {
		Intent intent = new Intent(activity, ManageHonorActivity.class);
		intent.putExtra(EXTRA_HONOR_CATEGORY, (Serializable) categoryList);
		activity.startActivityForResult(intent, requestCode);
	}
}
