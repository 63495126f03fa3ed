/*
 * Shows the classes a child belongs to as list rows, each with an "exit class" action on its right
 * side. Tapping a row opens a confirmation dialog. Confirming calls AppService.exitClassAsync with
 * the group's gid and the child's uid. On success the hosting ChildInfoActivity reloads its list
 * through getDataList and a local broadcast carries the removed group id. A null list or child is
 * replaced by an empty instance, so the row-position checks and the uid lookup do not hit null.
 */
package com.welnoto.ischool.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChildInfoActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.LinearLayoutListItemView;

import java.util.ArrayList;
import java.util.List;

public class ChildClassAdapter extends BaseRecyclerAdapter<Group> {

    private ChildInfoActivity mContext = null;
    /**
     * Used only to find the last row. When the constructor got null this is an empty list, so
     * size() - 1 is -1 and no row is styled as last.
     */
    private List<Group> mDataList = null;
    /**
     * Supplies the uid sent when leaving a class. An empty ChildInfo stands in when null is
     * passed.
     */
    private ChildInfo mChildInfo = null;

    public ChildClassAdapter(ChildInfoActivity context, List<Group> dataList, ChildInfo childInfo) {
        super(context, dataList, R.layout.view_child_class_info);
        mContext = context;
        mDataList = dataList == null ? new ArrayList<Group>() : dataList;
        mChildInfo = childInfo == null ? new ChildInfo() : childInfo;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final Group group, int position, boolean isScrolling) {
        if (group != null) {
            LinearLayoutListItemView mLIV_Class = (LinearLayoutListItemView) holder.getView(R.id.mLIV_Class);

            // With a single row, position 0 is both first and last, so both branches run. The
            // later setLineShowModel(3) call then wins over 1.
            if (position == 0) {
                mLIV_Class.setListItemTopLineWidthSize(100);
                mLIV_Class.setLineShowModel(1);
            }
            if (position == mDataList.size() - 1) {
                mLIV_Class.setListItemBottomLineWidthSize(100);
                mLIV_Class.setLineShowModel(3);
            }

            mLIV_Class.setLeftText(group.fullName);
            mLIV_Class.setLeftTextFontSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mLIV_Class.setLeftText_MarginLeft(48);
            mLIV_Class.setLeftText_MarginRight(120);
            mLIV_Class.setLeftTextMaxEms(15, true, true);

            mLIV_Class.setRightIconVisiblity(false);
            // The right side shows the exit-class label instead of the arrow icon, which signals
            // that the whole row acts as the exit button.
            mLIV_Class.setRightText(ResourceHelper.getString(R.string.child_info_activity_exit_class));

            mLIV_Class.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
                @Override
                public void onLinearLayoutListItemClick(Object object) {
                    // The dialog is built on the activity rather than an application context. The
                    // negative button has an empty handler, because AlertDialog buttons dismiss
                    // the dialog on their own.
                    new AlertDialog.Builder(mContext)
                            .setMessage(R.string.child_info_activity_alert_remove)
                            .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // group is the final parameter captured for this row, so the
                                    // request uses the gid of the row that was tapped even after
                                    // the holder is recycled.
                                    AppService.getInstance().exitClassAsync(group.gid, mChildInfo.uid, new AsyncCallbackWrapper<ApiResult>() {
                                        @Override
                                        public void onComplete(ApiResult result) {
                                            // The wrapper's own completion handling runs before
                                            // the result is inspected.
                                            super.onComplete(result);

                                            // Only a non-null result with resultCode 0 counts as
                                            // success. A null result goes to the error branch and
                                            // shows the generic unknown text in place of a server
                                            // message.
                                            if (result != null && result.resultCode == 0) {
                                                ToastyUtil.showSuccess(ResourceHelper.getString(R.string.child_info_activity_toast_remove_successfully));

                                                //重新从服务器加载数据
                                                mContext.getDataList();

                                                // Receivers must register this exact action string
                                                // and read the group id under the "groupid" key.
                                                Intent intent = new Intent("com.welnoto.ischool.activity.ChildInfoActivity.ACTION_REMOVE_CLASS");
                                                intent.putExtra("groupid", group.gid);
                                                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent); //发送本地广播
                                            } else {
                                                ToastyUtil.showError(ResourceHelper.getString(R.string.child_info_activity_toast_remove_fail,
                                                        result != null ? result.resultMsg : ResourceHelper.getString(R.string.common_text_unknow)));
                                            }

                                        }
                                    });
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                            .create()
                            .show();
                }
            });
        }
    }
}
