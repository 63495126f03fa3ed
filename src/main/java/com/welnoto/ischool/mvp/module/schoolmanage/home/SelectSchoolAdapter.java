/*
 * A list adapter for choosing a class. Each row shows the class name and a check icon that is
 * visible when the item's isSelected flag is set. The adapter is the click listener for every row
 * view. It forwards the row position, stored as the view's tag at bind time, to the listener
 * registered with setOnItemClickListener. mSelectPos is only stored and returned for callers;
 * binding reads isSelected and never mSelectPos.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.view.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:选择班级的适配器
 */

public class SelectSchoolAdapter extends RecyclerView.Adapter<SelectSchoolAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<TeacherSchoolListModel.SchoolInfo> mDatas;
    /**
     * -1 means no class has been chosen yet.
     */
    private int mSelectPos = -1;//选择的位置
    private OnItemClickListener mListener;

    public void setSelectPos(int mSelectPos) {
        this.mSelectPos = mSelectPos;
    }

    //获取到选中班级的位置
    public int getSelectPos() {
        return mSelectPos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    //首先获取上下文，和page界面数据集合
    public SelectSchoolAdapter(Context context, List<TeacherSchoolListModel.SchoolInfo> datas) {
        mContext = context;
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
        mDatas = datas == null ? new ArrayList<TeacherSchoolListModel.SchoolInfo>() : datas;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;//选择的班级名字
        IconTextView tvSelect;//选择按钮

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvSelect = (IconTextView) itemView.findViewById(R.id.tv_select);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The tag is the Integer set in onBindViewHolder, unboxed here. Clicks are ignored
            // while no listener is registered.
            mListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_select_school, parent, false);
        // The whole row is clickable, through one shared listener.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TeacherSchoolListModel.SchoolInfo data = mDatas.get(position);
        holder.tvName.setText(data.className);
        holder.tvSelect.setVisibility(data.isSelected ? View.VISIBLE : View.GONE);//是否显示选择的按钮
        // The tag is rewritten on every bind, so a recycled row view reports its current position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
