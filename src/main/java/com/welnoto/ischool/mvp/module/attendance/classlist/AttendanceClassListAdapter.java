/*
 * Lists classes by name. Tapping a name opens AttendanceClassDetailActivity with the tapped
 * ClassInfoModel as the extra classInfo.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;

/**
 * 学校的班级列表，点班级看该班考勤
 */
class AttendanceClassListAdapter extends CommonRecyclerAdapter<ClassInfoModel>
        implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    /**
     * Starts with no rows; rows arrive later through setData or addData.
     */
    AttendanceClassListAdapter(Context context) {
        super(context, null, R.layout.layout_item_attendance_class);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, ClassInfoModel item) {
        holder.setTextViewText(R.id.attendance_class_name, item.class_name);
        // Set again on every bind. The adapter itself is the listener, and the position is read at
        // click time, so a recycled row opens the class it currently shows.
        holder.setOnClickListener(this, R.id.attendance_class_name);
    }

    @Override
    public void onClick(View v, int position, CommonRecyclerHolder holder) {
        // mData.get uses the position reported by ListenerWithPosition, which never passes -1.
        Intent intent = new Intent(mContext, AttendanceClassDetailActivity.class);
        intent.putExtra("classInfo", mData.get(position));
        mContext.startActivity(intent);
    }
}
