/*
 * Binds each AttendanceSignInModel to a row with a first column, sign-in and sign-out times, and a
 * tick or cross icon. The host chooses at construction whether the first column shows the date or
 * the student's name, and rows become clickable only if a listener was set before binding.
 * isAbnormal picks both the icon and one color that is applied to all four text views.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.view.IconTextView;

/**
 * 考勤详情适配器
 */
class AttendanceDetailAdapter extends CommonRecyclerAdapter<AttendanceSignInModel> {

    /**
     * Fixed at construction. When true, the first column shows the student's name instead of the
     * date.
     */
    private boolean isClassDetail = false;
    private ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> mListener;
    private Context mContext;

    AttendanceDetailAdapter(Context context, boolean isClassDetail) {
        super(context, null, R.layout.attendance_detail_item);

        this.isClassDetail = isClassDetail;
        mContext = context;
    }

    /**
     * Only rows bound after this call get the listener, because convert attaches it at bind time.
     */
    public void setOnClickWithPositionListener(ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> listener) {
        mListener = listener;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, AttendanceSignInModel model) {

        // A null item leaves the holder exactly as it was last bound.
        if (model != null) {

            String date = TimeUtils.getStrDate(model.getDate());
            String startTime = TimeUtils.getStrTime(model.getSignin());
            String endTime = TimeUtils.getStrTime(model.getSignout());

            // A zero timestamp means no sign-in, and the row shows a dash instead of formatting
            // time zero.
            if (model.getSignin() == 0) {
                startTime = "—";
            }

            if (model.getSignout() == 0) {
                endTime = "—";
            }

            IconTextView mRemark = (IconTextView) holder.getView(R.id.detail_item_remark);

            // The color starts as the normal one and switches to the remark color only for
            // abnormal records.
            int checkColor = ResourceHelper.getColor(R.color.attendance_detail_remark_text_color_ok);

            if (model.isAbnormal()) {

                checkColor = ResourceHelper.getColor(R.color.attendance_detail_remark_text_color);

                mRemark.setText(ResourceHelper.getString(R.string.icon_wrog));

            } else {

                mRemark.setText(ResourceHelper.getString(R.string.icon_rightt));
            }

            holder.setTextColor(checkColor, R.id.detail_item_remark, R.id.detail_item_date, R.id.detail_item_start_time,
                    R.id.detail_item_end_time);

            if (isClassDetail) {
                holder.setTextViewText(R.id.detail_item_date, model.getUname());
            } else {
                holder.setTextViewText(R.id.detail_item_date, date);
            }

            holder.setTextViewText(R.id.detail_item_start_time, startTime);
            holder.setTextViewText(R.id.detail_item_end_time, endTime);

            if (mListener != null) {
                // The listener is attached to the whole row view, R.id.detail_item.
                holder.setOnClickListener(mListener, R.id.detail_item);
            }
        }
    }
}
