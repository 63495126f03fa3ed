/*
 * Shows the attendance sign-in records for one date in a swipe-to-refresh list, with an
 * empty-state layout when nothing comes back. It implements the contract's View, so
 * AttendanceDetailPresenter drives the spinner, the data, the empty state and error toasts through
 * it. init reads the DETAIL_TYPE argument, sets up the list and creates the presenter. The click,
 * refresh and date-dialog hooks are empty here for subclasses to fill in. The wheel helpers
 * configure year, month and day pickers that a subclass must assign first.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.wheel.NumericWheelAdapter;
import com.welnoto.ischool.view.wheel.WheelView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AttendanceDetailBaseFragment extends FragmentBase implements AttendanceDetailContract.View, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key under which the detail type is passed to the fragment.
     */
    protected static final String DETAIL_TYPE = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailBaseFragment.DETAIL_TYPE";
    /**
     * Defaults to 1 when the argument is absent; only 2 changes the time column headings.
     */
    protected int type;
    /**
     * init copies this into the header once, so it must be set before init runs.
     */
    protected String date;

    protected boolean isEncrypt = false;
    @BindView(R.id.attendance_detail_left)
    IconTextView mIconBtnLeft;
    @BindView(R.id.attendance_detail_center)
    TextView mTextDate;
    @BindView(R.id.attendance_detail_date_right)
    IconTextView mIconBtnRight;
    @BindView(R.id.detail_item_date)
    TextView mTextDateName;
    @BindView(R.id.detail_item_start_time)
    TextView mTextStartTime;
    @BindView(R.id.detail_item_end_time)
    TextView mTextEndTime;
    @BindView(R.id.detail_item_remark)
    IconTextView mTextRemark;
    @BindView(R.id.detail_item)
    LinearLayout mDetailItem;
    @BindView(R.id.attendance_detail_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.attendance_detail_swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.attendance_detail_no_content_img)
    ImageView mNoContentImg;
    @BindView(R.id.attendance_detail_no_content_text)
    TextView mNoContentText;
    @BindView(R.id.attendance_detail_no_content_layout)
    LinearLayout mNoContentLayout;

    protected AttendanceDetailContract.Presenter mPresenter;

    protected WheelView year;
    protected WheelView month;
    protected WheelView day;

    /**
     * Must be set before init, because init hands it to the adapter and uses it to rename the
     * first column heading.
     */
    protected boolean isClassDetail = false;

    protected AttendanceDetailAdapter mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_attendance_detail;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserVisible() {
        // The check prevents a second registration, which EventBus rejects with an exception when
        // visibility is reported twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onUserInvisible() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // Requires arguments to be present; with none, getArguments returns null and init fails
        // here.
        type = getArguments().getInt(DETAIL_TYPE , 1);

        // Type 2 relabels the start and end columns with dormitory exit and entry headings; any
        // other value keeps the layout's text.
        if (type == 2){
            mTextStartTime.setText("出宿舍");
            mTextEndTime.setText("进宿舍");
        }

        mTextDate.setText(date);


        // The adapter is built after isClassDetail is final for this instance, since the flag is
        // fixed at construction.
        mAdapter = new AttendanceDetailAdapter(getActivity(), isClassDetail);

        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), 0));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // In class view each row is a person, so the first heading becomes the name label instead
        // of the date.
        if (isClassDetail) {
            mTextDateName.setText("姓名");
        }

        // The presenter is created last and holds this fragment as its view; subclasses call its
        // load methods.
        mPresenter = new AttendanceDetailPresenter(this);

        setUserVisibleHint(true);
    }

    @OnClick({R.id.attendance_detail_left, R.id.attendance_detail_date_right})
    public void onClick(View view) {
        // Both header icons arrive here, and subclasses override clickLeft and clickRight rather
        // than this switch.
        switch (view.getId()){
            case R.id.attendance_detail_date_right:
                clickRight();
                break;
            case R.id.attendance_detail_left:
                clickLeft();
                break;
        }
    }

    @Override
    public void clickRight() {

    }

    @Override
    public void showSwipeLoading() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void showDateDialog() {

    }

    @Override
    public void hideSwipeLoading() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setEmpty() {
        // Clearing the adapter first means no stale rows remain under the empty-state layout.
        mAdapter.setData(null);
        mNoContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadDataFailed(String error) {
        ToastyUtil.showError(error);
    }

    @Override
    public void setDetailData(List<AttendanceSignInModel>  data) {
        mAdapter.setData(data);
        // Hides an empty-state layout left visible by an earlier setEmpty.
        mNoContentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if init never ran; unSubscribe cancels a pending request so
        // callbacks do not reach a destroyed view.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
    }

    @Override
    public void clickLeft() {

    }

    protected void initYear(){
        // Years 1950 to 2050; with cyclic on, scrolling past 2050 wraps to 1950, and the year
        // wheel must be assigned before this call.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(getActivity(), 1950, 2050);
        numericWheelAdapter.setLabel(" 年");
        year.setViewAdapter(numericWheelAdapter);
        year.setCyclic(true);
    }


    protected void initMonth(){
        // "%02d" pads months to two digits, so March shows as 03.
        NumericWheelAdapter monthWheelAdapter = new NumericWheelAdapter(getActivity(), 1, 12, "%02d");
        monthWheelAdapter.setLabel(" 月");
        month.setViewAdapter(monthWheelAdapter);
        month.setCyclic(true);
    }


    protected void initDay(int year,int month){
        // The upper bound comes from TimeUtils.getDayFromYear for the given year and month, so
        // call this again whenever either changes to keep the day range matching.
        NumericWheelAdapter dayWheelAdapter = new NumericWheelAdapter(getActivity(), 1, TimeUtils.getDayFromYear(year, month), "%02d");
        dayWheelAdapter.setLabel(" 日");
        day.setViewAdapter(dayWheelAdapter);
        day.setCyclic(true);

    }
}
