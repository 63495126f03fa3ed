/*
 * Shows an attendance menu for the last selected group and opens a different attendance screen
 * depending on the build and the member's role. beforeInit reads the group and an optional command
 * argument, and sends parent builds or memberType 4 straight to the detail screen. init then
 * decides which rows are visible and sets their labels, and setListener wires each row to its
 * destination. The group and mGid set up in beforeInit are read later by the click handlers.
 */
package com.welnoto.ischool.mvp.module.attendance.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.attendance.apply.AttendanceApplyActivity;
import com.welnoto.ischool.mvp.module.attendance.classlist.AttendanceClassListActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

public class AttendanceManageActivity extends ActivityBase {
    @BindView(R.id.attendance_manage_detail)
    LinearLayoutListItemView item_detail;
    @BindView(R.id.attendance_manage_apply_leave)
    LinearLayoutListItemView item_apply_leave;
    @BindView(R.id.attendance_manage_mine)
    LinearLayoutListItemView item_mine;
    @BindView(R.id.attendance_manage_class)
    LinearLayoutListItemView item_class;
    @BindView(R.id.attendance_manage_titlebar)
    TitleView titleView;
    /**
     * Group id passed when opening the detail screen; it stays 0 unless a command_argument extra
     * was supplied.
     */
    private long mGid;
    private String mCname;
    /**
     * Last selected group from RuntimeConfig; its memberType and groupType decide both routing and
     * row visibility.
     */
    private Group group;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_manage;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        group = RuntimeConfig.getInstance().getLastSelectedGroup();
        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra(
                "command_argument");
        if (commandArgument != null) {
            // The group's gid and nickName are passed as getArg's second argument, for when the
            // command argument lacks those keys.
            mGid = commandArgument.getArg("gid", group.gid);
            mCname = commandArgument.getArg("cname", group.nickName);
        }
        // Parent builds and memberType 4 never use this menu: they open AttendanceDetailActivity
        // with mGid and an empty string, then close this activity.
        if (ProjectVersion.isParent() || group.memberType == 4) { //家长模式直接跳转
            AttendanceDetailActivity.start(this, mGid, "");
            finish();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleView.setTitle(getResourceString(R.string.attendance_manage));
        titleView.setLeftButtonAsFinish(this);

        //显示考勤管理入口

        if (group.memberType != 4) {
            // Every memberType except 4 gets the class detail label and the "mine" row. memberType
            // 1 in groupType 2 then switches the label to teacher detail, shows the class-list row
            // and hides the leave and "mine" rows.
            item_detail.setLeftText("班级考勤明细");
            item_mine.setVisibility(View.VISIBLE);

            if (group.memberType == 1 && group.groupType == 2) { //教师管理首页
                item_detail.setLeftText("教师考勤明细");
                item_class.setVisibility(View.VISIBLE);
                item_apply_leave.setVisibility(View.GONE);
                item_mine.setVisibility(View.GONE);
            }
        }
        // Listeners go on all four rows whatever their visibility; hidden rows simply cannot be
        // tapped.
        setListener();
    }

    private void setListener() {
        item_detail.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object obj) {
                // Same routing rule as beforeInit: parent builds and memberType 4 go to the
                // per-group detail with mGid. Anyone else gets AttendanceClassDetailActivity, with
                // the whole group under the "group" extra.
                if (!ProjectVersion.isParent()) {
                    if (group.memberType == 4) { //学生模式跳转到考勤详情页面，展示考勤详情
                        AttendanceDetailActivity.start(AttendanceManageActivity.this, mGid, "");
                    } else { //班级教师考勤明细
                        Intent intent = new Intent(AttendanceManageActivity.this, AttendanceClassDetailActivity.class);
                        intent.putExtra("group", group);
                        startActivity(intent);
                    }
                } else { //家长模式直接跳转
                    AttendanceDetailActivity.start(AttendanceManageActivity.this, mGid, "");
                }
            }
        });
        item_apply_leave.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object obj) {
                IntentUtil.newIntent(AttendanceManageActivity.this, AttendanceApplyActivity.class);
            }
        });
        item_mine.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object obj) {
                // Unlike the detail row, this opens AttendanceDetailActivity without passing mGid.
                IntentUtil.newIntent(AttendanceManageActivity.this, AttendanceDetailActivity.class);
            }
        });
        item_class.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object obj) {
                IntentUtil.newIntent(AttendanceManageActivity.this, AttendanceClassListActivity.class);
            }
        });
    }
}
