/*
 * Shows one class's attendance for a single day as a list of students. beforeInit works out the
 * class id, the sid sent to the presenter and the starting date from the launching intent, and
 * init loads the list. The arrow buttons, the date wheel dialog and a SelectDateEvent each change
 * the shared date and then reload through onRefresh. Tapping a row opens a bottom popup with the
 * student's name, phone and remark, where the phone dials after a CALL_PHONE check and OK opens
 * the per-student record unless isEncrypt is set. The mobile field carries the number from the
 * popup to callPhone, including across the permission request.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SelectDateEvent;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 班级考勤的详情
 */
public class AttendanceClassDetailFragment extends AttendanceDetailBaseFragment
        implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    private ClassInfoModel classInfoModel;
    private PopupWindow popupWindow;
    /**
     * -1 means no class was resolved, and beforeInit finishes the activity if the id is still -1
     * after every source is tried.
     */
    private long classId = -1;
    /**
     * Holds seconds taken from the command argument, and is only used to build the date string.
     */
    private long longDate;
    /**
     * Identifier passed to loadClassDetailData. It is the model's classsid on the encrypted path
     * and the numeric class id turned into a string on the other paths.
     */
    private String classSid;
    /**
     * Written by the popup's phone handler and read by callPhone, so the number is still there
     * when the permission callback arrives later.
     */
    private String mobile;
    /**
     * Ties the requestPermissions call to the matching case in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * Any non-null SelectDateEvent opens the date picker on the main thread, and the event's
     * contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectDateEvent s) {

        if (s != null) {
            showDateDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The type goes into the arguments under a fully spelled-out key string, so any reader of this
     * value must use the identical string.
     */
    public static AttendanceClassDetailFragment newInstance(int type) {

        AttendanceClassDetailFragment fragment = new AttendanceClassDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailBaseFragment.DETAIL_TYPE", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();

        // Tries three sources in turn: a CommandArgument, then a serialized ClassInfoModel, then
        // the last selected group.
        CommandArgument mCommandArgument = (CommandArgument) getActivity().getIntent().getSerializableExtra("command_argument");

        if (mCommandArgument != null) {
            classId = mCommandArgument.getArg("gid", -1L);
            // When no date is given, milliseconds divided by 1000 give the seconds value that
            // getStrDate takes here.
            longDate = mCommandArgument.getArg("date", new Date().getTime() / 1000);
            date = TimeUtils.getStrDate(longDate);
            classSid = "" + classId;
        } else {
            //正常流程,Activity启动
            classInfoModel = (ClassInfoModel) getActivity().getIntent()
                    .getSerializableExtra("classInfo");

            if (classInfoModel != null) {

                classSid = classInfoModel.classsid;
                classId = classInfoModel.classid;
                // Only the ClassInfoModel path sets isEncrypt. That makes the presenter receive
                // classsid, and later stops the OK button from opening per-student records.
                isEncrypt = true;
            } else {
                classId = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
                classSid = "" + classId;
            }

            date = TimeUtils.getStrDate(new Date().getTime() / 1000);
        }

        // finish() only schedules the activity to close, so the rest of this method still runs.
        if (classId == -1) {
            getActivity().finish();
        }

        isClassDetail = true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The listener is registered before the first load because the adapter only attaches a
        // click listener if one is set when a row is bound.
        mAdapter.setOnClickWithPositionListener(this);
        /**
         * 获取考勤信息
         */
        mPresenter.loadClassDetailData(classSid, date, isEncrypt);
    }

    @Override
    public void onClick(View view, int position, CommonRecyclerHolder holder) {
        // The tapped position indexes mAdapter.mData directly, and the popup content is built from
        // that row's model.
        final View contentView = getDetailMoreView(mAdapter.mData.get(position));

        // Each tap creates a new PopupWindow and overwrites the field. The phone, OK and Cancel
        // handlers dismiss whichever window the field holds when they are clicked.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);
        // ACTION_OUTSIDE touches dismiss the popup and are consumed. All other events return false
        // and reach the content normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        //设置popupwindow显示位置
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the popup for one student, and all three button handlers close over the same model.
     */
    private View getDetailMoreView(final AttendanceSignInModel model) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.attendance_detail_class_item_more, null, false);
        TextView mName = (TextView) view.findViewById(R.id.attendance_detail_more_name);
        TextView mPhone = (TextView) view.findViewById(R.id.attendance_detail_more_phone);
        TextView mRemark = (TextView) view.findViewById(R.id.attendance_detail_more_remark);
        Button mOk = (Button) view.findViewById(R.id.attendance_detail_more_ok);
        Button mCancel = (Button) view.findViewById(R.id.attendance_detail_more_cancel);

        mName.setText(model.getUname());

        mPhone.setText(model.getMobile());

        // A null or empty remark shows the default text "出勤正常" instead of a blank line.
        if (TextUtils.isEmpty(model.getRemark())) {

            mRemark.setText("出勤正常");
        } else {

            mRemark.setText(model.getRemark());
        }

        mPhone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The toast appears before the number is checked, so it shows even when the
                // student has no number.
                ToastyUtil.showInfo("即将拨出" + model.getUname() + "的号码：" + model.getMobile());

                mobile = model.getMobile();

                if (mobile != null && !TextUtils.isEmpty(mobile)) {

                    // If permission is missing and a rationale should be shown, the user is sent
                    // to this app's settings page. If it is missing with no rationale, it is
                    // requested with REQUEST_CODE. If it is already granted, the call is placed at
                    // once.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {

                            ToastyUtil.showWarning("请授权!");

                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        } else {

                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    REQUEST_CODE);
                        }

                    } else {
                        callPhone();
                    }
                }

                // The popup closes after any phone tap, whether or not a call is started.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // On the encrypted path an error toast replaces navigation to the student's
                // record.
                if (isEncrypt) {
                    ToastyUtil.showError("您好，校长暂时无法查看学生详细考勤记录");
                } else {

                    // The record screen gets the class id, the student's uid, the row's date and
                    // the name.
                    Intent mIntent = new Intent(getActivity(), NewAttendanceDetailActivity.class);
                    mIntent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.CLASSID", classId);
                    mIntent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.UID", model.getUid());
                    mIntent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.DATE", model.getDate());
                    mIntent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.NAME", model.getUname());
                    startActivity(mIntent);
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        return view;
    }

    /**
     * Re-checks the permission because this method is also reached from the permission callback,
     * and returns without action if the permission is denied. Dials mobile with ACTION_CALL and a
     * tel: URI.
     */
    private void callPhone() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case REQUEST_CODE:

                // Checks the current permission state rather than reading grantResults.
                if (PermissionChecker.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    callPhone();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Reloads with the current classSid, date and isEncrypt. The arrows and the date dialog
        // all go through this method after changing date.
        mPresenter.loadClassDetailData(classSid, date, isEncrypt);
    }

    @Override
    public void clickLeft() {
        super.clickLeft();

        // Steps the date string back one day and updates the label before reloading.
        date = TimeUtils.getSpecifiedDayBefore(date);
        mTextDate.setText(date);

        onRefresh();
    }

    @Override
    public void clickRight() {
        super.clickRight();

        // Steps the date string forward one day and updates the label before reloading.
        date = TimeUtils.getSpecifiedDayAfter(date);
        mTextDate.setText(date);

        onRefresh();
    }

    @Override
    public void showDateDialog() {
        super.showDateDialog();

        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the 1–12 form that initDay and the
        // later formatting expect.
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_style).create();
        // The dialog is shown before its window content is set.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.attendance_detail_date_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);

        year = (WheelView) window.findViewById(R.id.new_year);
        initYear();
        month = (WheelView) window.findViewById(R.id.new_month);
        initMonth();
        day = (WheelView) window.findViewById(R.id.new_day);
        // The day wheel is sized for the current month only and is not rebuilt when the user turns
        // the year or month wheel, which is why the day is clamped when Set is pressed.
        initDay(curYear, curMonth);

        // The wheel index is the value minus its start, so year 2020 maps to index 70 and month 3
        // maps to index 2.
        year.setCurrentItem(curYear - 1950);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDay - 1);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        TextView mSet = (TextView) window.findViewById(R.id.set);
        TextView mCancel = (TextView) window.findViewById(R.id.cancel);

        mSet.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Reverses the index mapping, so index 70 gives year 2020 and index 2 gives month
                // 3.
                int selYear = year.getCurrentItem() + 1950;
                int selMonth = month.getCurrentItem() + 1;
                // The day is capped at the length of the selected month. For example, day 31 from
                // a 31-day wheel becomes 30 when a 30-day month is chosen.
                int selDay = Math.min(day.getCurrentItem() + 1, TimeUtils.getDayFromYear(selYear, selMonth));
                // Month and day are zero-padded to two digits, so month 3 and day 5 are written as
                // 03 and 05. Locale.CHINA keeps the digits ASCII.
                date = String.format(Locale.CHINA, "%04d-%02d-%02d", selYear, selMonth, selDay);
                mTextDate.setText(date);

                onRefresh();
                dialog.cancel();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        LinearLayout mView = (LinearLayout) window.findViewById(R.id.view_none);
        // Any touch on the view_none area cancels the dialog. Returning false lets the touch
        // continue.
        mView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                dialog.cancel();
                return false;
            }
        });
    }
}
