/*
 * Screen for submitting a leave request: a start time, a stop time, a type chosen by radio button,
 * and a required reason. Both times start at the current moment, and the stop time is one hour
 * later. Tapping either time label opens a date dialog and then a time dialog, which edit the
 * matching Calendar in place. The title bar's submit button runs apply. apply checks the times and
 * the reason, disables the button while the request runs, and sends the times in seconds with the
 * gid of the last selected group.
 */
package com.welnoto.ischool.mvp.module.attendance.apply;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.Calendar;

/**
 * 请假：请假时间、销假时间、请假类型和留言
 */
public class AttendanceApplyActivity extends ActivityBase {
    /**
     * Labels show minutes only. The seconds held by the Calendars still count in the order check
     * and in the request.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    private TitleView mTitleView;
    private TextView mStartText;
    private TextView mStopText;
    private RadioGroup mTypeGroup;
    private EditText mCommentEdit;
    /**
     * Both start from the moment the screen is created; the picker dialogs change them in place,
     * and apply reads them directly.
     */
    private Calendar mStart = Calendar.getInstance();
    private Calendar mStop = Calendar.getInstance();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_apply;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView = (TitleView) findViewById(R.id.titleBar);
        mStartText = (TextView) findViewById(R.id.attendance_apply_start);
        mStopText = (TextView) findViewById(R.id.attendance_apply_stop);
        mTypeGroup = (RadioGroup) findViewById(R.id.attendance_apply_type);
        mCommentEdit = (EditText) findViewById(R.id.attendance_apply_comment);

        mTitleView.setTitle("请假");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("提交");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        // The default stop time is one hour after the start, so an untouched form passes the order
        // check in apply.
        mStop.add(Calendar.HOUR_OF_DAY, 1);
        showTime(mStartText, mStart);
        showTime(mStopText, mStop);
        mStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(mStartText, mStart);
            }
        });
        mStopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(mStopText, mStop);
            }
        });
    }

    private void showTime(TextView textView, Calendar calendar) {
        textView.setText(TimeUtils.date2String(calendar.getTime(), TIME_PATTERN));
    }

    /**
     * The Calendar is passed by reference, so the dialogs edit mStart or mStop itself. The label
     * is refreshed after the date is set and again after the time is set.
     */
    private void pickTime(final TextView textView, final Calendar calendar) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // This set call keeps the old hour and minute, so cancelling the time dialog
                // leaves the new date with the previous time.
                calendar.set(year, month, dayOfMonth);
                showTime(textView, calendar);
                new TimePickerDialog(AttendanceApplyActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        showTime(textView, calendar);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void apply() {
        String comment = mCommentEdit.getText().toString().trim();
        // Equal times are rejected too, since after is strict.
        if (!mStop.after(mStart)) {
            ToastyUtil.showWarning("销假时间要晚于请假时间");
            return;
        }
        if (TextUtils.isEmpty(comment)) {
            ToastyUtil.showWarning("请填写请假事由");
            return;
        }
        // The sick radio button sends type 2; any other choice, including none checked, sends 1.
        int type = mTypeGroup.getCheckedRadioButtonId() == R.id.attendance_apply_type_sick ? 2 : 1;
        // Disabled so that repeated taps do not send duplicate requests; both callbacks enable it
        // again.
        mTitleView.enableRightButton(false);
        // Times are sent as whole seconds and the milliseconds are dropped: 1500 ms becomes 1.
        AppService.getInstance().attendanceAskForLeave(RuntimeConfig.getInstance().getLastSelectedGroup().gid,
                mStart.getTimeInMillis() / 1000L, mStop.getTimeInMillis() / 1000L, type, comment,
                new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        mTitleView.enableRightButton(true);
                        // A resultCode of 0 closes the screen after a success message; any other
                        // code shows the server's resultMsg and keeps the form open.
                        if (result.resultCode == 0) {
                            ToastyUtil.showSuccess("请假已提交");
                            finish();
                        } else {
                            ToastyUtil.showWarning(result.resultMsg);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        mTitleView.enableRightButton(true);
                        ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                    }
                });
    }
}
