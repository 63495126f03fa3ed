/*
 * Lets the user pick SMS signature options (teacher, student, both or none) and whether a message
 * is sent at once or at a chosen date and time, then hands the choice back to the calling screen.
 * init restores the send time from the incoming extra and the signature code from AppConfig. The
 * checkbox and radio listeners keep the boolean flags in step with the widgets, and the date and
 * time pickers update the date and time strings. Send2Back is reached from the title back button
 * or the hardware back key; it packs the flags, strings and a summary text into the result and
 * finishes.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.philliphsu.bottomsheetpickers.date.BottomSheetDatePickerDialog;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog;
import com.welnoto.ischool.R;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SmsSettingActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, BottomSheetTimePickerDialog.OnTimeSetListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.sms_set_title)
    TitleView mTitleView;
    @BindView(R.id.sms_set_check_teacher_sign)
    CheckBox mCheckTeacherSign;
    @BindView(R.id.sms_set_check_student_sign)
    CheckBox mCheckStudentSign;
    @BindView(R.id.sms_set_radio_send_now)
    RadioButton mRadioSendNow;
    @BindView(R.id.sms_set_radio_send_time)
    RadioButton mRadioSendTime;

    @BindView(R.id.sms_set_date)
    LinearLayoutListItemView mItemDate;
    @BindView(R.id.sms_set_time)
    LinearLayoutListItemView mItemTime;
    @BindView(R.id.sms_set_radioGroup)
    RadioGroup mRadioGroup;

    /**
     * Mirrors of the checkbox and radio states, kept current by the two onCheckedChanged listeners
     * and read only by Send2Back. isSendNow starts true, so the result reports immediate sending
     * if no radio is ever checked.
     */
    private boolean hasTeacherSign = false;
    private boolean hasStudentSign = false;
    private boolean isSendNow = true;
    private boolean isSendTime = false;

    /**
     * Holds the initial send moment, which is either now or the parsed incoming time; both pickers
     * open at its fields.
     */
    private Calendar calendar = Calendar.getInstance();

    private static final String TAG = "SmsSettingActivity";
    /**
     * Keys of the result intent's extras; RESULT_TIME_SMS is also the key under which the incoming
     * time string is read.
     */
    public static final String RESULT_STRING_SMS = "sms";
    public static final String RESULT_TYPE_SMS = "sms_type";
    public static final String RESULT_TIME_SMS = "sms_time";
    public static final String RESULT_TIME_TYPE = "sms_time_type";
    /**
     * Passed to setResult in place of a standard result code, so the caller must compare against
     * this value.
     */
    public static final int RESULT_CODE_SMS = 101;


    /**
     * Collects the summary text returned under RESULT_STRING_SMS; it is filled only in Send2Back.
     */
    private StringBuilder sbf;
    /**
     * date holds the yyyy-MM-dd form and time the HH:mm:ss form; Send2Back joins them with a space
     * for the RESULT_TIME_SMS extra.
     */
    private String date;
    private String time;
    private String msgSendTime;

    @Override
    protected void init(Bundle savedInstanceState) {
        sbf = new StringBuilder();
        mTitleView.setTitle("短信设置");
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send2Back();
            }
        });
        // The listeners are attached before the radio buttons and checkboxes are set below. The
        // programmatic setChecked calls therefore fire them, which brings the flags and the
        // visibility of the date and time rows into line with the restored state.
        mRadioGroup.setOnCheckedChangeListener(this);
        mCheckTeacherSign.setOnCheckedChangeListener(this);
        mCheckStudentSign.setOnCheckedChangeListener(this);
        // An empty string means send now, with the current moment shown. A non-empty string is
        // parsed as yyyy-MM-dd HH:mm and selects timed sending. When the extra is absent, neither
        // radio is checked here and date and time stay unset.
        msgSendTime = getIntent().getStringExtra(RESULT_TIME_SMS);
        if (msgSendTime != null) {
            if (msgSendTime.isEmpty()) {
                mRadioSendNow.setChecked(true);
                date = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
                time = TimeUtils.date2String(calendar.getTime(), "HH:mm:ss");
                mItemDate.setRightText(DateFormat.getDateFormat(this).format(calendar.getTime()));
                mItemTime.setRightText(DateFormat.getTimeFormat(this).format(calendar.getTime()));
            } else {
                mRadioSendTime.setChecked(true);
                calendar.setTime(TimeUtils.string2Date(msgSendTime, "yyyy-MM-dd HH:mm"));
                date = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
                time = TimeUtils.date2String(calendar.getTime(), "HH:mm:ss");
                mItemDate.setRightText(DateFormat.getDateFormat(this).format(calendar.getTime()));
                mItemTime.setRightText(DateFormat.getTimeFormat(this).format(calendar.getTime()));
            }
        }
        mItemDate.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                selectDate();
            }
        });
        mItemTime.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object data) {
                selectTime();
            }
        });
        // Runs last so that the listeners registered above turn the restored checkbox states into
        // hasTeacherSign and hasStudentSign.
        setSmsSetting();
    }

    private void setSmsSetting() {
        // Codes outside 0 to 3 match no case and leave both boxes as the layout set them.
        int smsType = AppConfig.getInstance().getSmsSignType();
        // 0: 无签名, 1: 教师签名, 2: 学生签名, 3: 教师和学生签名
        switch (smsType) {
            case 0:
                mCheckTeacherSign.setChecked(false);
                mCheckStudentSign.setChecked(false);
                break;
            case 1:
                mCheckTeacherSign.setChecked(true);
                mCheckStudentSign.setChecked(false);
                break;
            case 2:
                mCheckTeacherSign.setChecked(false);
                mCheckStudentSign.setChecked(true);
                break;
            case 3:
                mCheckTeacherSign.setChecked(true);
                mCheckStudentSign.setChecked(true);
                break;
        }

    }


    /**
     * 返回短信设置结果
     */
    private void Send2Back() {
        // The code ends as the last matching step sets it. Teacher alone gives 1 and student alone
        // gives 2; with both, it passes through 1 and 2 before the combined check sets 3, matching
        // the codes read in setSmsSetting. For both, the summary reads 教师签名 学生签名 followed by the
        // send mode.
        int smsType = 0;
        if (hasTeacherSign) {
            sbf.append("教师签名 ");
            smsType = 1;
        }
        if (hasStudentSign) {
            sbf.append("学生签名 ");
            smsType = 2;
        }
        if (hasStudentSign && hasTeacherSign) {
            smsType = 3;
        }

        Intent intent = new Intent();
        // The radio listener keeps isSendNow and isSendTime mutually exclusive, so only one mode
        // label and one RESULT_TIME_TYPE value is written: true for immediate, false for timed.
        if (isSendNow) {
            sbf.append("即时发送");
            intent.putExtra(RESULT_TIME_TYPE, true);
        }
        if (isSendTime) {
            sbf.append("定时发送");
            intent.putExtra(RESULT_TIME_TYPE, false);
        }
        // Saving the code lets the next opening of this screen restore the same checkboxes.
        AppConfig.getInstance().setSmsSignType(smsType);
        intent.putExtra(RESULT_TYPE_SMS, smsType);
        // The time is returned even for immediate sending; it is the value restored in init or
        // last picked.
        intent.putExtra(RESULT_TIME_SMS, date + " " + time);
        intent.putExtra(RESULT_STRING_SMS, sbf.toString());
        setResult(RESULT_CODE_SMS, intent);
        finish();
    }

    /**
     * 选择时间
     */
    private void selectTime() {
        KeyboardUtils.hideSoftInput(this);
        // Opens at the hour and minute of the field calendar, in the device's 12- or 24-hour
        // style; the answer arrives in onTimeSet.
        GridTimePickerDialog.newInstance(
                this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this)
        ).show(getSupportFragmentManager(), TAG);
    }

    /**
     * 选择日期
     */

    private void selectDate() {
        KeyboardUtils.hideSoftInput(this);
        // The month is passed zero-based, as Calendar stores it; the chosen day arrives in
        // onDateSet.
        BottomSheetDatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show(getSupportFragmentManager(), TAG);
    }

    /**
     * RadioGroup监听事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Hides the date and time rows for immediate sending and shows them for timed sending,
        // flipping both flags together.
        switch (checkedId) {
            case R.id.sms_set_radio_send_now:
                mItemDate.setVisibility(View.GONE);
                mItemTime.setVisibility(View.GONE);
                isSendNow = true;
                isSendTime = false;
                break;
            case R.id.sms_set_radio_send_time:
                mItemDate.setVisibility(View.VISIBLE);
                mItemTime.setVisibility(View.VISIBLE);
                isSendNow = false;
                isSendTime = true;
                break;
        }
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_sms_setting;
    }

    /**
     * 选择的日期回调
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // A fresh calendar set to the picked day; only the yyyy-MM-dd string and the displayed
        // text are updated from it.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        date = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
        LogUtils.a("dev", date);
        mItemDate.setRightText(DateFormat.getDateFormat(this).format(calendar.getTime()));
    }


    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute) {
        // Only hour and minute come from the picker. The date part of this calendar is ignored
        // because only HH:mm:ss is kept, and the seconds are those of the current clock.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        mItemTime.setRightText(DateFormat.getTimeFormat(this).format(calendar.getTime()));
        time = TimeUtils.date2String(calendar.getTime(), "HH:mm:ss");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both flags are re-read from the widgets whichever box changed, so this one listener
        // serves both checkboxes.
        if (mCheckStudentSign.isChecked()) {
            hasStudentSign = true;
        } else {
            hasStudentSign = false;
        }
        if (mCheckTeacherSign.isChecked()) {
            hasTeacherSign = true;
        } else {
            hasTeacherSign = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the settings through Send2Back instead of cancelling, so the caller
        // gets the same result as with the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Send2Back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
