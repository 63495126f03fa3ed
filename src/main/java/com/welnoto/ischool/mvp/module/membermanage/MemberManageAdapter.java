/*
 * Binds each class member to a list row showing the student and parent names, an activation status
 * and one action button. Activated members get a button that removes the parent from the group
 * after a confirmation dialog; other members get a button that sends a join invitation at once.
 * Both actions go through the adapter's own MemberManagePresenter. That presenter reports back to
 * the same view the activity uses, so a successful removal reloads the list on screen.
 */
package com.welnoto.ischool.mvp.module.membermanage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.ClassMemberListInfo;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.util.ResourceHelper;

class MemberManageAdapter extends CommonRecyclerAdapter<ClassMemberListInfo.ClassMember> {
    private Context mContext;
    private MemberManagePresenter mPresenter;

    MemberManageAdapter(Context context, MemberManageContract.MemberManageView memberManageView) {
        // The list starts as null; rows arrive later through setData from the activity.
        super(context, null, R.layout.layout_item_member);

        mContext = context;
        // This is a separate presenter from the activity's, but it is built on the same view, so
        // its callbacks update that screen.
        mPresenter = new MemberManagePresenter(memberManageView);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, final ClassMemberListInfo.ClassMember classMember) {
        // The group is read again on every bind and captured by the click handlers, so actions
        // target the group selected at bind time.
        final long groupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        // A null member or no selected group leaves the row's views unchanged.
        if (classMember == null || groupId == -1L) {
            return;
        }
        TextView membBtn = (TextView) holder.getView(R.id.item_member_btn);

        holder.setTextViewText(R.id.item_member_stu_name_value, TextUtils.isEmpty(classMember.studentName) ? "" : classMember.studentName);
        holder.setTextViewText(R.id.item_member_parent_name_value, TextUtils.isEmpty(classMember.parentName) ? "" : classMember.parentName);
        // The action button is hidden under the CMHSCHOOL project version and shown otherwise; the
        // listeners below are set in both cases.
        if (ProjectVersion.isCMHSCHOOL()) {
            holder.setViewVisible(View.GONE, R.id.item_member_btn);
        } else {
            holder.setViewVisible(View.VISIBLE, R.id.item_member_btn);
        }
        if (classMember.isActivated) {
            holder.setTextViewText(R.id.item_member_status, "成功激活");
            holder.setTextColor(ResourceHelper.getColor(R.color.gray_blue), R.id.item_member_status);
            holder.setTextViewText(R.id.item_member_btn, "移出班级");
            // Listeners are reassigned on every bind because holders are reused; each one closes
            // over the member currently shown in the row.
            membBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setMessage("你确定要删除该成员？")
                            .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mPresenter.removeClassMember(groupId, classMember.parentId);
                                }
                            })
                            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    alertDialog.show();
                }
            });
        } else {
            holder.setTextViewText(R.id.item_member_status, "未激活");
            holder.setTextColor(ResourceHelper.getColor(R.color.gray6), R.id.item_member_status);
            holder.setTextViewText(R.id.item_member_btn, "立即邀请");
            membBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.sendJoinClassInvite(groupId, classMember.parentId);
                }
            });
        }
    }
}
