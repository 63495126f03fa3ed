/*
 * Base ListView adapter. getView gets a holder from BaseListViewHolder, fresh or recycled, for the
 * single layout and passes it with the item to the subclass's convert. Because recycled rows keep
 * their old contents, convert must set every view it uses.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter over the caller's own list, one row layout for all items; subclasses fill
 * each row in convert.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    private int layoutId;

    public BaseListAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void convert(BaseListViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        // A null list shows as empty, so the ListView never asks getItem for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseListViewHolder holder = BaseListViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
