/*
 * Shows one class's sign-in records for a single day and lets the user step through days, pick a
 * day, or act on a student. beforeInit works out which class and date to show from one of three
 * intent sources. init and every date change reload through the inherited presenter, passing the
 * class sid, the date string and the encryption flag. Tapping a row opens a bottom popup with the
 * student's name, phone and remark. The phone link goes through the CALL_PHONE permission flow and
 * keeps the number in a field, so the permission callback can dial it later.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.RuntimeConfig;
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

/**
 * 班级考勤
 */
public class AttendanceClassDetailActivity extends AttendanceDetailBaseActivity implements
        ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    /**
     * Stays -1 when no class could be resolved, which makes beforeInit finish the screen.
     */
    private long classId = -1;
    private String classSid;
    /**
     * Seconds since the epoch, as read from the command's date argument; set only on the command
     * path.
     */
    private long longDate;
    private PopupWindow popupWindow;

    private ClassInfoModel classInfoModel;

    private static final int REQUEST_CODE = 1001;
    /**
     * The number chosen in the popup is kept here because onRequestPermissionsResult arrives later
     * and callPhone dials from this field.
     */
    private String mobile;

    @Override
    protected void beforeInit() {
        super.beforeInit();

        // First source is a command argument: gid falls back to -1, cname to a default title, and
        // date to the current time in seconds.
        CommandArgument command = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (command != null) {
            classId = command.getArg("gid", -1L);
            title = command.getArg("cname", "我的考勤");
            longDate = command.getArg("date", new Date().getTime() / 1000L);
            date = TimeUtils.getStrDate(longDate);
            // On this path the numeric class id also serves as the sid, and isEncrypt keeps its
            // inherited value.
            classSid = classId + "";
        } else {
            // Second source is a ClassInfoModel extra, which carries its own sid apart from the
            // numeric id and turns on encrypted access.
            classInfoModel = (ClassInfoModel) getIntent().getSerializableExtra("classInfo");
            if(classInfoModel != null){
                title = classInfoModel.class_name;
                classSid = classInfoModel.classsid;
                classId = classInfoModel.classid;
                //访问班级的加密了
                isEncrypt = true;
            }else {
                // Third source is the last selected group, whose gid also serves as the sid; both
                // non-command paths start on today's date.
                title = RuntimeConfig.getInstance().getLastSelectedGroup().nickName;
                classId = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
                classSid = classId + "";
            }
            date = TimeUtils.getStrDate(new Date().getTime() / 1000L);
        }

        // For example, a command without a gid leaves classId at -1; finish() only schedules
        // closing, so the rest of this method still runs.
        if (classId == -1) {
            finish();
        }

        isClassDetail = true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        mAdapter.setOnClickWithPositionListener(this);
        // The first load uses whatever class and date beforeInit settled on.
        mPresenter.loadClassDetailData(classSid, date, isEncrypt);
    }

    @Override
    public void onClick(View view, int i, CommonRecyclerHolder holder) {

        // The popup shows the record at the tapped position, read straight from the adapter's data
        // list.
        View contentView = getDetailMoreView(mAdapter.mData.get(i));
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch closes the popup and is consumed; any other touch returns false
                // so the popup's own buttons still get it.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Full width, anchored at the bottom of the window with no offset.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private View getDetailMoreView(final AttendanceSignInModel model) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.attendance_detail_class_item_more, null, false);

        TextView name = (TextView) contentView.findViewById(R.id.attendance_detail_more_name);
        TextView phone = (TextView) contentView.findViewById(R.id.attendance_detail_more_phone);
        TextView remark = (TextView) contentView.findViewById(R.id.attendance_detail_more_remark);
        Button ok = (Button) contentView.findViewById(R.id.attendance_detail_more_ok);
        Button cancel = (Button) contentView.findViewById(R.id.attendance_detail_more_cancel);

        name.setText(model.getUname());
        phone.setText(model.getMobile());

        // TextUtils.isEmpty covers both null and empty, and either case is shown as normal
        // attendance.
        if(TextUtils.isEmpty(model.getRemark())){
            remark.setText("出勤正常");
        }else {
            remark.setText(model.getRemark());
        }

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastyUtil.showInfo("即将拨出" + model.getUname() + "的号码：" + model.getMobile());

                AttendanceClassDetailActivity.this.mobile = model.getMobile();

                // There are three outcomes. With the permission held, the call is placed at once.
                // When the platform says a rationale should be shown, the user is sent to this
                // app's settings page. Otherwise the system request is shown and dialing waits for
                // onRequestPermissionsResult.
                if (mobile != null && !TextUtils.isEmpty(mobile)) {
                    if (ActivityCompat.checkSelfPermission(AttendanceClassDetailActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        //权限没有授权
                        if (ActivityCompat.shouldShowRequestPermissionRationale(AttendanceClassDetailActivity.this, android.Manifest.permission.CALL_PHONE)) {
                            ToastyUtil.showWarning("请授权!");
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } else {
                            ActivityCompat.requestPermissions(AttendanceClassDetailActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE);
                        }
                    } else {
                        callPhone();
                    }
                }

                // The popup closes whichever branch ran, even when the number is empty.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // With encrypted access the per-student detail screen is not opened, and an error
                // toast is shown instead.
                if(isEncrypt) {
                    //查看班级的，则不显示学生的考勤详情
                    ToastyUtil.showError("您好，校长暂时无法查看学生详细考勤记录");
                }else {
                    Intent intent = new Intent(AttendanceClassDetailActivity.this,AttendanceDetailActivity.class);
                    // Each extra key is the target activity's full class name plus a suffix; the
                    // values are the class id, the student uid, the record's date and the student
                    // name.
                    intent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.CLASSID", classId);
                    intent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.UID",model.getUid());
                    intent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.DATE",model.getDate());
                    intent.putExtra("com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity.NAME",model.getUname());
                    startActivity(intent);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        return contentView;
    }

    private void callPhone(){
        // Checked again because this is also reached from the permission callback; without the
        // permission it returns silently.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            return;
        }

        // ACTION_CALL places the call directly instead of opening the dialer.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this screen's request code counts, and the live permission state is checked instead
        // of reading grantResults.
        if(requestCode == REQUEST_CODE){
            if(PermissionChecker.checkSelfPermission(this,android.Manifest.permission.CALL_PHONE) == PermissionChecker.PERMISSION_GRANTED){
                callPhone();
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Reloads with the current sid, date and encryption flag; every date change below goes
        // through here.
        mPresenter.loadClassDetailData(classSid, date, isEncrypt);
    }

    @Override
    public void clickLeft() {
        super.clickLeft();
        // Moves the date string one day back, updates the label, then reloads.
        date = TimeUtils.getSpecifiedDayBefore(date);
        mTextDate.setText(date);
        onRefresh();
    }

    @Override
    public void clickRight() {
        super.clickRight();
        // Moves the date string one day forward, updates the label, then reloads.
        date = TimeUtils.getSpecifiedDayAfter(date);
        mTextDate.setText(date);
        onRefresh();
    }

    @Override
    public void showDateDialog() {
        super.showDateDialog();
        // The wheels start on today's date, not on the date currently displayed; Calendar months
        // are zero-based, hence the +1.
        Calendar c = Calendar.getInstance();
        int caYear = c.get(Calendar.YEAR);
        int caMonth = c.get(Calendar.MONTH) + 1;
        int caDay = c.get(Calendar.DAY_OF_MONTH);

        final AlertDialog dlg = new AlertDialog.Builder(this,R.style.dialog_style).create();
        // The dialog is shown before its window content is replaced, since AlertDialog installs
        // its own layout when first shown and would overwrite content set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口里的内容
        window.setContentView(R.layout.attendance_detail_date_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);

        year = (WheelView) window.findViewById(R.id.new_year);
        initYear();
        month = (WheelView) window.findViewById(R.id.new_month);
        initMonth();
        day = (WheelView) window.findViewById(R.id.new_day);
        initDay(caYear, caMonth);

        // Year index 0 stands for 1950, so the index is the year minus 1950; month and day indexes
        // are their values minus one.
        year.setCurrentItem(caYear - 1950);
        month.setCurrentItem(caMonth - 1);
        day.setCurrentItem(caDay - 1);
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        TextView set = (TextView) window.findViewById(R.id.set);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reverses the index mapping above: index 0 gives 1950 and month index 0 gives 1.
                int selYear = year.getCurrentItem()+1950;
                int selMonth = month.getCurrentItem()+1;
                // The day wheel was built for the current month, so the chosen day is capped at
                // TimeUtils.getDayFromYear for the chosen year and month; a wheel on 31 with a
                // result of 30 gives day 30. Locale.CHINA keeps the digits ASCII.
                date = String.format(Locale.CHINA, "%04d-%02d-%02d", selYear, selMonth, Math.min(day.getCurrentItem()+1, TimeUtils.getDayFromYear(selYear, selMonth)));
                mTextDate.setText(date);
                //加载数据
                onRefresh();
                // Closes the picker only after the new date is stored and the reload has started.
                dlg.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        //点击区域外，则关闭时间选择器
        LinearLayout viewNone = (LinearLayout) window.findViewById(R.id.view_none);
        // Any touch on the empty area cancels the picker; returning false lets the touch go on to
        // other handlers.
        viewNone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dlg.cancel();
                return false;
            }
        });
    }
}
