/*
 * Backs a RecyclerView with a list of T, all shown in one row layout. The constructor and setData
 * copy the given items into the adapter's own mData. addData appends items and reports only the
 * new range. onBindViewHolder passes each row's holder and item to the subclass's convert, so
 * subclasses fill rows without handling positions.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of one row layout; subclasses fill each row in convert.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerHolder> {

    protected Context mContext;
    public List<T> mData = new ArrayList<>();
    private final int mLayoutId;

    /**
     * Keeps a copy made with addAll, so later changes to the caller's list are not seen; null
     * gives an empty list.
     */
    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
        if (data != null) {
            mData.addAll(data);
        }
    }

    public abstract void convert(CommonRecyclerHolder holder, T item);

    /**
     * Replaces the rows; null leaves the list empty.
     */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the current last row: with 3 rows and 2 new items, rows 3 and 4 are reported
     * as inserted. Null changes nothing and sends no notice.
     */
    public void addData(List<T> data) {
        if (data != null) {
            int start = mData.size();
            mData.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    @Override
    public CommonRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonRecyclerHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonRecyclerHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
