/*
 * Base activity for attendance detail screens. init wires the title bar, the date label, the list
 * and swipe refresh, and then creates the presenter. The presenter drives the screen through the
 * loading, empty, data and failure callbacks. Subclasses must set title, date and isClassDetail
 * before init runs, and they override the navigation hooks, which do nothing here. The year, month
 * and day helpers fill the wheels used by a date dialog.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.wheel.NumericWheelAdapter;
import com.welnoto.ischool.view.wheel.WheelView;

import java.util.List;

/**
 * 考勤详情
 * 包括班级考勤和自己的考勤记录
 */
public class AttendanceDetailBaseActivity extends ActivityBase
        implements AttendanceDetailContract.View, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.attendance_detail_recycler)
    RecyclerView mRecyclerView;
    /**
     * These header views reuse the row's view ids. mDate holds the first column's heading.
     */
    @BindView(R.id.detail_item_date)
    TextView mDate;
    @BindView(R.id.detail_item_start_time)
    TextView mStartTime;
    @BindView(R.id.detail_item_end_time)
    TextView mEndTime;
    @BindView(R.id.detail_item_remark)
    IconTextView mRemark;

    @BindView(R.id.detail_item)
    LinearLayout mDetailItem;

    //无内容
    @BindView(R.id.attendance_detail_no_content_img)
    ImageView mNoContentImg;
    @BindView(R.id.attendance_detail_no_content_layout)
    LinearLayout mNoContentLayout;

    @BindView(R.id.attendance_detail_swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.attendance_detail_date_right)
    IconTextView mDateRight;
    @BindView(R.id.attendance_detail_left)
    IconTextView mLeft;
    @BindView(R.id.attendance_detail_center)
    TextView mTextDate;
    @BindView(R.id.attendance_detail_title)
    TitleView mTitle;

    /**
     * title and date are read in init, so a subclass must assign them before init runs.
     */
    protected String title;
    protected String date;

    protected AttendanceDetailContract.Presenter mPresenter;
    protected AttendanceDetailAdapter mAdapter;
    protected WheelView year;
    protected WheelView month;
    protected WheelView day;
    /**
     * Not read in this class. Subclasses pass it on to the presenter.
     */
    protected boolean isEncrypt = false;//是否加密
    /**
     * Read once in init to build the adapter and set the header, so changing it later does not
     * affect the adapter.
     */
    protected boolean isClassDetail = false;//是否班级详情

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        mTitle.setLeftButtonAsFinish(this);
        mTitle.setTitle(title);
        mTitle.setRightButtonText(getResourceString(R.string.icon_homeworkfinished));
        // The title bar's right button opens the date picker through the overridable
        // showDateDialog.
        mTitle.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        mTextDate.setText(date);

        // The adapter takes isClassDetail now, which is why the flag has to be set before init.
        mAdapter = new AttendanceDetailAdapter(this, isClassDetail);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL));
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The header's first column is renamed to match the adapter, which shows names instead of
        // dates in class mode.
        if (isClassDetail) {
            mDate.setText("姓名");
        }

        // The presenter is created last with this activity as its view, and it is unsubscribed in
        // onDestroy.
        mPresenter = new AttendanceDetailPresenter(this);
    }

    @Override
    public void showSwipeLoading() {

        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideSwipeLoading() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setEmpty() {
        // Clears the list and shows the empty layout. setDetailData hides that layout again.
        mAdapter.setData(null);
        mNoContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadDataFailed(String s) {
        ToastyUtil.showError(s);
    }

    @Override
    public void setDetailData(List<AttendanceSignInModel> list) {

        mAdapter.setData(list);

        mNoContentLayout.setVisibility(View.GONE);
    }

    @OnClick({R.id.attendance_detail_date_right, R.id.attendance_detail_left})
    public void onClick(View view) {

        // The date arrows call the clickRight and clickLeft hooks, which subclasses override.
        switch (view.getId()) {

            case R.id.attendance_detail_date_right:
                clickRight();
                break;
            case R.id.attendance_detail_left:
                clickLeft();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
    }

    protected void initYear() {
        // Years run from 1950 to 2050 and the wheel wraps around, so a value maps to index year
        // minus 1950.
        NumericWheelAdapter adapter = new NumericWheelAdapter(this, 1950, 2050);
        adapter.setLabel(" 年");
        year.setViewAdapter(adapter);
        year.setCyclic(true);
    }

    protected void initMonth() {
        // Months run from 1 to 12 with two-digit labels, so a value maps to index month minus 1.
        NumericWheelAdapter adapter = new NumericWheelAdapter(this, 1, 12, "%02d");
        adapter.setLabel(" 月");
        month.setViewAdapter(adapter);
        month.setCyclic(true);
    }

    /**
     * month runs from 1 to 12, and together with year it gives how many days the wheel lists.
     */
    protected void initDay(int year, int month) {
        // The length is fixed when the wheel is built, so callers must clamp the chosen day if the
        // year or month changes afterward.
        NumericWheelAdapter adapter = new NumericWheelAdapter(this, 1, TimeUtils.getDayFromYear(year, month), "%02d");
        adapter.setLabel(" 日");
        day.setViewAdapter(adapter);
        day.setCyclic(true);
    }

    /**
     * The navigation hooks do nothing here and are meant for subclasses. Swipe refresh also calls
     * onRefresh.
     */
    @Override
    public void clickLeft() {

    }

    @Override
    public void clickRight() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void showDateDialog() {

    }
}
