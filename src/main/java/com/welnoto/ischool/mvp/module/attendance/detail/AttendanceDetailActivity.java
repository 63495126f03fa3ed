/*
 * Shows one person's attendance for one month, chosen from intent extras. A missing class id falls
 * back to the last selected group's gid, and a missing name gives the title 我的考勤. The month is
 * kept as yyyy-MM text in date. The arrows and the month dialog all replace it through setMonth,
 * which updates the label and reloads. The static month helpers are shared with
 * AttendanceDetailFragment.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 个人考勤：一个人一个月的考勤记录，不传UID时是自己的
 */
public class AttendanceDetailActivity extends AttendanceDetailBaseActivity {
    /**
     * These extra keys are read here and by AttendanceDetailFragment. start sets only CLASSID and
     * NAME, so UID and DATE keep their defaults of 0 and the current time.
     */
    static final String CLASSID = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.CLASSID";
    static final String UID = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.UID";
    static final String DATE = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.DATE";
    static final String NAME = "com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.NAME";
    private static final String MONTH_PATTERN = "yyyy-MM";

    private long classId;
    private long uid;

    public static void start(Context context, long classId, String name) {
        Intent intent = new Intent(context, AttendanceDetailActivity.class);
        intent.putExtra(CLASSID, classId);
        intent.putExtra(NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        classId = intent.getLongExtra(CLASSID, 0);
        if (classId == 0) {
            classId = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
        }
        uid = intent.getLongExtra(UID, 0);
        String name = intent.getStringExtra(NAME);
        title = TextUtils.isEmpty(name) ? "我的考勤" : name + "的考勤";
        // DATE holds seconds; when it is absent, the current time is converted from milliseconds
        // to seconds to match.
        date = monthOf(intent.getLongExtra(DATE, new Date().getTime() / 1000L));
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Loads the starting month as soon as base initialization is done.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mPresenter.loadDetailData(classId, date, uid);
    }

    @Override
    public void clickLeft() {
        setMonth(addMonths(date, -1));
    }

    @Override
    public void clickRight() {
        setMonth(addMonths(date, 1));
    }

    @Override
    public void showDateDialog() {
        showMonthDialog(this, date, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                setMonth(monthOf(year, month));
            }
        });
    }

    /**
     * Every month change goes through here, so the label, date and loaded data stay in step.
     */
    private void setMonth(String month) {
        date = month;
        mTextDate.setText(date);
        onRefresh();
    }

    /**
     * 秒数所在的月份，如"2024-03"
     */
    static String monthOf(long seconds) {
        return TimeUtils.millis2StringIschool(seconds, MONTH_PATTERN);
    }

    /**
     * 日期选择器给的年、月（0到11）所在的月份
     */
    static String monthOf(int year, int month) {
        // month is zero-based as DatePicker gives it and is padded to two digits, so month 0
        // becomes 01 and month 11 becomes 12.
        return String.format(Locale.CHINA, "%04d-%02d", year, month + 1);
    }

    /**
     * Parses the yyyy-MM text, moves by whole months and formats it back, so Calendar carries the
     * year: month 12 plus one becomes 01 of the next year.
     */
    static String addMonths(String month, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(TimeUtils.string2Date(month, MONTH_PATTERN));
        c.add(Calendar.MONTH, amount);
        return TimeUtils.date2String(c.getTime(), MONTH_PATTERN);
    }

    /**
     * Opens a date picker on the first day of the given month. Both callers use only the chosen
     * year and month and ignore the day.
     */
    static void showMonthDialog(Context context, String month, DatePickerDialog.OnDateSetListener listener) {
        Calendar c = Calendar.getInstance();
        c.setTime(TimeUtils.string2Date(month, MONTH_PATTERN));
        new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1).show();
    }
}
