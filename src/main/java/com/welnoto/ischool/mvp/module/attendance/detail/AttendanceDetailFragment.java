/*
 * One page of personal attendance. It reads the same CLASSID, UID and DATE extras as
 * AttendanceDetailActivity, but from its host activity's intent, and reuses that class's month
 * helpers. The month is kept as yyyy-MM text in date. Arrow clicks, the month dialog and a
 * SelectDateEvent all lead to setMonth, which updates the label and reloads through the presenter.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SelectDateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Date;

/**
 * 个人考勤的一页（校门或宿舍），数据来自所在页面的CLASSID、UID、DATE
 */
public class AttendanceDetailFragment extends AttendanceDetailBaseFragment {

    private long classId;
    private long uid;

    /**
     * The type is stored in the arguments under DETAIL_TYPE, so it survives when the system
     * re-creates the fragment.
     */
    public static AttendanceDetailFragment newInstance(int type) {
        AttendanceDetailFragment fragment = new AttendanceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DETAIL_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs on the main thread because it opens a dialog; each page registered with the event bus
     * opens its own dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectDateEvent event) {
        showDateDialog();
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // The extras come from the host activity, so the fragment must be attached when this runs.
        Intent intent = getActivity().getIntent();
        classId = intent.getLongExtra(AttendanceDetailActivity.CLASSID, 0);
        if (classId == 0) {
            // Same fallback as the activity: no class id means the last selected group's gid.
            classId = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
        }
        uid = intent.getLongExtra(AttendanceDetailActivity.UID, 0);
        // DATE is in seconds; when it is absent, the current time in milliseconds is divided by
        // 1000 to match.
        date = AttendanceDetailActivity.monthOf(intent.getLongExtra(AttendanceDetailActivity.DATE, new Date().getTime() / 1000L));
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mPresenter.loadDetailData(classId, date, uid);
    }

    @Override
    public void clickLeft() {
        setMonth(AttendanceDetailActivity.addMonths(date, -1));
    }

    @Override
    public void clickRight() {
        setMonth(AttendanceDetailActivity.addMonths(date, 1));
    }

    @Override
    public void showDateDialog() {
        AttendanceDetailActivity.showMonthDialog(getActivity(), date, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                setMonth(AttendanceDetailActivity.monthOf(year, month));
            }
        });
    }

    /**
     * Keeps date, the label and the loaded data in step after every month change.
     */
    private void setMonth(String month) {
        date = month;
        mTextDate.setText(date);
        onRefresh();
    }
}
