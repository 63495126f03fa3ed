/*
 * Lets the user build an honor from a chosen template image, a short name and a two-level
 * category, then submits it through AppService and returns to the caller. init sets up the title
 * bar and two RecyclerViews over mCategoryList and mCategorySecondList, then loads the categories.
 * Tapping a main category refills the second list; tapping a sub-category records mHonorCategoryId
 * and closes the panel. The template comes back through onActivityResult under REQUEST_CODE, and
 * checkCreateHonor validates every input before createHonor runs. A success dialog then either
 * leaves through passResult or resets the form for another entry, while mIsShowingCategory keeps
 * the panel's open state in step across the field, outside touches and row clicks.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.HonorCategory;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SizeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class CreateHonorActivity extends ActivityBase{

    /**
     * Request code used both to launch HonorTemplateActivity and to recognise its answer in
     * onActivityResult.
     */
    public final static int REQUEST_CODE = 0x1000;
    /**
     * Result extra keys written by passResult: the honor type the screen was opened with, and
     * whether anything was created.
     */
    public final static String RESULT_DATA_TYPE = "honor_type_result";
    public final static String RESULT_DATA_REFRESH = "honor_refresh_result";

    /**
     * Intent extra carrying the honor type, read in beforeInit and sent with both the template
     * request and the create request.
     */
    public final static String EXTRA_HONOR_TYPE = "honor_type";

    @BindView(R.id.root_view)
    RelativeLayout      mRlRoot;
    @BindView(R.id.create_honor_title)
    TitleView           mTitleView;
    @BindView(R.id.honor_template)
    ImageView           mIvHonorIcon;
    @BindView(R.id.honor_name)
    EditText            mEtHonorName;
    @BindView(R.id.honor_category)
    TextView            mTvHonotCategory;
    @BindView(R.id.btn_ok)
    Button              mBtnOk;
    @BindView(R.id.category_layout)
    LinearLayout        mCategoryLayout;
    @BindView(R.id.category1_recycler)
    RecyclerView        mRecyclerView1;
    @BindView(R.id.category2_recycler)
    RecyclerView        mRecyclerView2;
    @BindView(R.id.buttom_mask)
    View                mButtomMaskView;

    /**
     * mAdapter1 draws main categories from mCategoryList and mAdapter2 draws sub-categories from
     * mCategorySecondList; the code only clears and refills those lists and never reassigns them.
     */
    private BaseRecyclerAdapter<HonorCategory> mAdapter1;
    private BaseRecyclerAdapter<HonorCategory> mAdapter2;

    /**
     * True while the category panel is open; chooseCategory, hiddenCategory and both touch
     * handlers read or set it.
     */
    private boolean mIsShowingCategory = false;
    /**
     * Count of successful creations in this screen; passResult turns any value above 0 into a
     * refresh flag of true.
     */
    private int     mCreateCount       = 0;

    private List<HonorCategory> mCategoryList = new ArrayList<>();
    private List<HonorCategory> mCategorySecondList = new ArrayList<>();

    private int mHonorType;

    /**
     * Icon id and category id use 0 for "not chosen yet", which is exactly what checkCreateHonor
     * tests.
     */
    private int mHonorIconId;
    private String mHonorIconUrl;
    private String mHonorName;
    /**
     * Id of the highlighted main category; it only drives row colouring and which sub-categories
     * are listed, not what is submitted.
     */
    private int mHonorCategoryMainId;
    private int mHonorCategoryId;


    /**
     * Opens the screen for a result, so the caller receives RESULT_DATA_TYPE and
     * RESULT_DATA_REFRESH back in its own onActivityResult.
     */
    public static void start(Activity activity, int honorType,int request_code){
        Intent intent = new Intent(activity, CreateHonorActivity.class);
        intent.putExtra(EXTRA_HONOR_TYPE, honorType);
        activity.startActivityForResult(intent, request_code);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_create_honor;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        mHonorType = getIntent().getIntExtra(EXTRA_HONOR_TYPE,R.layout.activity_create_honor);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle(ResourceHelper.getString(R.string.honor_create_title));
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        // The back button goes through passResult instead of a bare finish, so the caller still
        // learns whether to refresh.
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passResult();
            }
        });

        // Any touch on the root closes an open panel; returning false leaves the touch unconsumed
        // so child views still get it.
        mRlRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsShowingCategory){
                    hiddenCategory();
                }
                return false;
            }
        });

        mRecyclerView1.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mAdapter1 = new BaseRecyclerAdapter<HonorCategory>(this,mCategoryList,R.layout.view_honor_category_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, final HonorCategory item, int itemPosition, boolean isScrolling) {
                final RelativeLayout rootLayout = holder.getView(R.id.root_layout);
                TextView tvCatrgoryName = holder.getView(R.id.category_name);
                IconTextView chooseFlag = holder.getView(R.id.choose_flag);
                tvCatrgoryName.setText(item.name);

                // Only the row whose id equals mHonorCategoryMainId gets the blue background,
                // white text and check flag; every other row is reset, because rows are reused.
                if (item.id == mHonorCategoryMainId){
                    rootLayout.setBackgroundColor(ResourceHelper.getColor(R.color.blue6));
                    tvCatrgoryName.setTextColor(ResourceHelper.getColor(R.color.white1));
                    chooseFlag.setVisibility(View.VISIBLE);
                }else {
                    rootLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white17));
                    tvCatrgoryName.setTextColor(ResourceHelper.getColor(R.color.mine_name));
                    chooseFlag.setVisibility(View.GONE);
                }

                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a main category repaints this adapter, then swaps the second
                        // list for the item's subCategory, or leaves it empty when that is null.
                        // mHonorCategoryId is not cleared here, so an earlier sub-category pick
                        // stays in force until another one is tapped.
                        mHonorCategoryMainId = item.id;
                        notifyDataSetChanged();
                        mCategorySecondList.clear();
                        if (item.subCategory != null){
                            mCategorySecondList.addAll(item.subCategory);
                        }
                        mAdapter2.notifyDataSetChanged();
                    }
                });
            }
        };
        mRecyclerView1.setAdapter(mAdapter1);

        mRecyclerView2.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mAdapter2 = new BaseRecyclerAdapter<HonorCategory>(this,mCategorySecondList,R.layout.view_honor_category_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, final HonorCategory item, int itemPosition, boolean isScrolling) {
                final RelativeLayout rootLayout = holder.getView(R.id.root_layout);
                TextView tvCatrgoryName = holder.getView(R.id.category_name);
                IconTextView chooseFlag = holder.getView(R.id.choose_flag);
                // Sub-category rows share the main row layout, so the name is moved from centred
                // to left-aligned with 30dp of left padding. A rule value of 0 turns a rule off
                // and a non-zero value turns it on; the rules are set on every bind.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvCatrgoryName.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT,0);
                params.addRule(RelativeLayout.CENTER_VERTICAL,1);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,1);
                tvCatrgoryName.setLayoutParams(params);
                tvCatrgoryName.setPadding(SizeUtils.dp2px(30),0,0,0);
                tvCatrgoryName.setText(item.name);

                // Sub-category rows have one fixed background and never show the check flag,
                // whatever is selected.
                rootLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white1));
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen sub-category's id and name become the form's category, and
                        // the panel closes.
                        mHonorCategoryId = item.id;
                        mTvHonotCategory.setText(item.name);
                        hiddenCategory();
                    }
                });
            }
        };
        mRecyclerView2.setAdapter(mAdapter2);

        // Loads categories last, after both adapters exist, because the callback refreshes them.
        getCategory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the template picker's answer is handled here, and a cancelled pick leaves the
        // current template untouched. The picked image is shown only when a non-empty url came
        // back.
        if (requestCode == REQUEST_CODE){//从选择模板页返回数据
            if (resultCode != RESULT_OK){
                return;
            }
            mHonorIconId = data.getIntExtra("id",0);
            mHonorIconUrl = data.getStringExtra("url");
            if (!TextUtils.isEmpty(mHonorIconUrl)){
                GlideUtil.setRawImage(mHonorIconUrl,mIvHonorIcon);
            }
        }
    }

    @OnClick(R.id.honor_template)
    void launchTemplateChoose(){
        // Passes the current icon id and the honor type so the picker can open with the present
        // choice.
        HonorTemplateActivity.start(this, mHonorIconId,mHonorType,REQUEST_CODE);
    }

    @OnClick(R.id.honor_category)
    void chooseCategory(){
        // Toggles the panel. Opening it hides the keyboard and the OK button and shows the mask
        // below.
        if (mIsShowingCategory){
            hiddenCategory();
        }else {
            KeyboardUtils.hideSoftInput(this);
            mBtnOk.setVisibility(View.GONE);
            mCategoryLayout.setVisibility(View.VISIBLE);
            mButtomMaskView.setVisibility(View.VISIBLE);
            mIsShowingCategory = true;
        }
    }

    /**
     * Undoes everything chooseCategory does on open; calling it while the panel is already hidden
     * leaves the same state.
     */
    void hiddenCategory(){
        mCategoryLayout.setVisibility(View.GONE);
        mButtomMaskView.setVisibility(View.GONE);
        mBtnOk.setVisibility(View.VISIBLE);
        mIsShowingCategory = false;
    }

    @OnClick(R.id.btn_ok)
    void checkCreateHonor(){
        // The checks run in order: template, then non-empty name, then at most 4 characters, then
        // category. The first one that fails shows its warning and stops, so a 5-character name
        // such as "abcde" never reaches the category check.
        mHonorName = mEtHonorName.getText().toString();
        if (mHonorIconId == 0 || TextUtils.isEmpty(mHonorIconUrl)){
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.honor_create_no_template));
            return;
        }

        if (TextUtils.isEmpty(mHonorName)){
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.honor_create_no_name));
            return;
        }

        if (mHonorName.length() > 4){
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.honor_create_name_long));
            return;
        }

        if (mHonorCategoryId == 0){
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.honor_create_no_category));
            return;
        }
        // The button is disabled only after validation passes, and createHonor's callbacks
        // re-enable it.
        createHonor();
        mBtnOk.setClickable(false);
    }

    private void getCategory(){
        // On a zero result code with a non-empty list, the main list is replaced and the first
        // main category is preselected with its sub-categories. An error, a non-zero code or an
        // empty list leaves both lists as they were.
        AppService.getInstance().getHonorSubCategoryListAsync(new IAsyncCallback<ApiDataResult<List<HonorCategory>>>() {
            @Override
            public void onComplete(ApiDataResult<List<HonorCategory>> result) {
                if (result.resultCode != 0) {
                    return;
                }
                if (result != null && result.resultCode == 0) {
                    if (result.data != null && result.data.size() > 0) {
                        mCategoryList.clear();
                        mCategoryList.addAll(result.data);
                        mHonorCategoryMainId = result.data.get(0).id;
                        mCategorySecondList.clear();
                        if (result.data.get(0).subCategory != null){
                            mCategorySecondList.addAll(result.data.get(0).subCategory);
                        }
                        mAdapter1.notifyDataSetChanged();
                        mAdapter2.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorinfo) {

            }
        });
    }

    public void createHonor(){
        // Sends the type, icon id, category id and name as they stand. An error shows a toast, and
        // a non-zero result code shows the server message; in both cases the OK button is enabled
        // again. Only a zero code leads to createFinish.
        AppService.getInstance().createHonorAsync(mHonorType,mHonorIconId,mHonorCategoryId,mHonorName,new IAsyncCallback<ApiDataResult<Long>>() {
            @Override
            public void onError(ErrorInfo errorinfo) {
                ToastyUtil.showError(ResourceHelper.getString(R.string.honor_create_error));
                mBtnOk.setClickable(true);
            }

            @Override
            public void onComplete(ApiDataResult<Long> result) {
                mBtnOk.setClickable(true);
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                if (result != null && result.resultCode == 0) {
                    createFinish();
                }
            }
        });
    }

    /**
     * Counts the creation before the dialog opens, so either button later reports a refresh. The
     * dialog cannot be cancelled, so one of its two buttons must be chosen.
     */
    void createFinish(){
        mCreateCount ++;
        new AlertDialog(this).builder()
                .setCancelable(false)
                .showHeader(true)
                .setButtonSame(true)
                .setTitle(ResourceHelper.getString(R.string.honor_create_success_title))
                .setMsg(ResourceHelper.getString(R.string.honor_create_success_content))
                .setPositiveButton(ResourceHelper.getString(R.string.honor_create_success_finish), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        passResult();
                    }
                })
                .setNegativeButton(ResourceHelper.getString(R.string.honor_create_success_goon), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Go on" returns the form to its starting state: placeholder image, empty
                        // name, both ids 0 and the first main category highlighted with its
                        // sub-categories. This relies on mCategoryList having at least one entry.
                        mTvHonotCategory.setText(ResourceHelper.getString(R.string.honor_create_type));
                        mEtHonorName.setText("");
                        Glide.with(CreateHonorActivity.this).load(R.drawable.honor_template).into(mIvHonorIcon);
                        mHonorCategoryId = 0;
                        mHonorIconId = 0;
                        mHonorIconUrl = "";
                        mHonorName = "";
                        mHonorCategoryMainId = mCategoryList.get(0).id;
                        mCategorySecondList.clear();
                        if (mCategoryList.get(0).subCategory != null){
                            mCategorySecondList.addAll(mCategoryList.get(0).subCategory);
                        }
                        mAdapter1.notifyDataSetChanged();
                        mAdapter2.notifyDataSetChanged();
                    }
                }).show();
    }

    // Hides the category panel when a touch lands above it or below it
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press (ACTION_DOWN) is tested. A touch between the category field's top and the
        // panel's bottom is left alone so rows stay clickable, and the event is always passed on
        // to super either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mIsShowingCategory){
                if (ev.getY() < mTvHonotCategory.getY() || ev.getY() > (mCategoryLayout.getY() + mCategoryLayout.getHeight())) {
                    hiddenCategory();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always sets RESULT_OK and finishes, whether or not anything was created. The refresh flag is
     * true once mCreateCount is above 0.
     */
    private void passResult(){
        Intent intent = new Intent();
        //传递数据
        intent.putExtra(RESULT_DATA_TYPE, mHonorType);
        //设置返回码和返回携带的数据
        if (mCreateCount > 0){
            intent.putExtra(RESULT_DATA_REFRESH, true);
        }else {
            intent.putExtra(RESULT_DATA_REFRESH, false);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The system back key also goes through passResult, so the caller gets the same result as from
     * the title bar.
     */
    @Override
    public void onBackPressed() {
        passResult();
    }
}
