/*
 * Backs a single-choice school list. Each row shows the class name, and a check icon when its item
 * is flagged as selected. A tap on a row updates the flags and the public gid, which the caller
 * reads to learn the chosen group.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.content.Context;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.view.IconTextView;

public class NewSelectSchoolAdapter extends CommonRecyclerAdapter<TeacherSchoolListModel.SchoolInfo> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

	/**
	 * Position of the last tapped row, or -1 before any tap.
	 */
	private int mSelectPos = -1;
	/**
	 * Group id of the selected row, or 0 when nothing is selected.
	 */
	public long gid;

	public NewSelectSchoolAdapter(Context context) {
		super(context, null, R.layout.layout_item_select_school);
	}

	@Override
	public void onClick(View v, int position, CommonRecyclerHolder holder) {

		// Tapping the same row again toggles it. For example, tapping row 2 selects it and sets
		// gid to its groupId, and a second tap on row 2 clears it and resets gid to 0.
		if (mSelectPos == position) {

			if (mData.get(mSelectPos).isSelected) {
				mData.get(mSelectPos).isSelected = false;
				notifyItemChanged(mSelectPos);
				gid = 0 ;
			} else {
				mData.get(mSelectPos).isSelected = true;
				gid = mData.get(mSelectPos).groupId ;
				notifyItemChanged(mSelectPos);
			}
		}else {
			// A different row was selected before; its flag is cleared and it is redrawn, so only
			// one check icon shows.
			if (mSelectPos != -1){
				mData.get(mSelectPos).isSelected = false;
				notifyItemChanged(mSelectPos);
			}
			mSelectPos = position ;
			mData.get(mSelectPos).isSelected = true;
			gid = mData.get(mSelectPos).groupId ;
			notifyItemChanged(mSelectPos);
		}
	}

	@Override
	public void convert(CommonRecyclerHolder holder, TeacherSchoolListModel.SchoolInfo schoolInfo) {

		if (schoolInfo == null) return;
		holder.setTextViewText(R.id.tv_name, schoolInfo.className);
		IconTextView textView = (IconTextView) holder.getView(R.id.tv_select);
		textView.setVisibility(schoolInfo.isSelected ? View.VISIBLE : View.GONE);
		// The listener passes the row position to onClick, which uses it as an index into mData.
		holder.setOnClickListener(this, R.id.rootLayout);
	}

}
