/*
 * Adapts a list supplied by the caller to a RecyclerView, with an optional single header view at
 * adapter row 0 that moves every data row down by one. getItemViewType, getItemCount and
 * getRealPosition all apply that one-row offset, and onBindViewHolder uses it to pick the list
 * element before passing binding to the subclass's convert. The attached RecyclerView is kept
 * between onAttachedToRecyclerView and onDetachedFromRecyclerView so that the item click and
 * long-click handlers can look up the clicked row's position. While the adapter is detached,
 * clicks are not reported. insert and delete change the list and send the matching change notices.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView Adapter 封装基类
 * 在RecyclerView Adapter需要继承的地方继承此类即可
 */

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    //RecyclerView context
    private Context context;
    //数据
    private List<T> list;
    //item布局id
    private int itemLayoutId;
    /**
     * Built once in the constructor from the given context and used to inflate each normal row.
     */
    private LayoutInflater inflater;
    //item点击，长按事件
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    //头布局
    private View mHeaderView;
    /**
     * Set only while attached; the click handlers read it to turn a clicked view into its adapter
     * position.
     */
    private RecyclerView recyclerView;

    //是否滚动
    private boolean isScrolling;

    //头布局、普通item布局
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;
    private static final String TAG = "BaseRecyclerAdapter";

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Any non-null header makes getItemCount report one extra row at position 0, which is
     * announced here as an insertion at 0.
     */
    public void setHeaderView(View header) {
        mHeaderView = header;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    /**
     * 当存在头布局时，整个adapter的数据相当于多了一个头布局，
     * 此时获取数据不能简单的使用getItem(position)
     * 而应该getItem(position - 1)
     *
     * 所以这里需要一个能获取实际数据位置的方法
     *
     * @return
     */
    public int getRealPosition(int position) {
        // Example: with a header, adapter row 3 maps to list index 2, and row 0 would give -1, so
        // only data rows should be passed in. Without a header the position is returned unchanged.
        return mHeaderView != null?position - 1:position;
    }

    /**
     * 利用这个方法，插入一条数据时就不需要刷新其它条目数据了
     *
     * @param data
     * @param pos
     */
    public void insert(T data, int pos) {
        // pos is a list index; with a header set the adapter row is one further down, so the
        // header is added back before notifying.
        list.add(pos, data);
        notifyItemInserted(mHeaderView != null ? pos + 1 : pos);
    }

    /**
     * 删除一条数据，并刷新其后的条目
     *
     * @param pos
     */
    public void delete(int pos) {
        int adapterPos = mHeaderView != null ? pos + 1 : pos;
        list.remove(pos);
        notifyItemRemoved(adapterPos);
        // Rows after the removed one are rebound so that convert receives their new indexes. For
        // example, with 5 items, a header and pos 1, row 2 is removed and then 3 rows from row 2
        // are rebound. When the last item is removed, pos equals the new size and nothing follows
        // it.
        if (pos != list.size()) {
            notifyItemRangeChanged(adapterPos, list.size() - pos);
        }
    }

    /**
     * The list is held by reference, so insert and delete change the caller's list, and any change
     * made elsewhere needs its own notify call.
     */
    public BaseRecyclerAdapter(Context context, List<T> list, int itemLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows reuse the one header view instead of inflating. Normal rows inflate
        // itemLayoutId without attaching it to parent, so the RecyclerView can add it itself.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return BaseRecyclerHolder.getRecyclerHolder(context, mHeaderView);
        }
        View view = inflater.inflate(itemLayoutId, parent, false);
        return BaseRecyclerHolder.getRecyclerHolder(context, view);
    }


    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // A header row has no list element, so there is nothing to bind.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }

        //获取真实的位置
        final int realPos = getRealPosition(position);

        Log.e(TAG, "onBindViewHolder: pos:" + position + ",position:" + realPos);

        //设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseRecyclerAdapter.this.listener != null && v != null && recyclerView != null) {
                    // The position is read at click time and is the adapter position, which counts
                    // the header row. With a header, callers need getRealPosition to reach the
                    // list index. It is RecyclerView.NO_POSITION when the view has no current
                    // adapter position.
                    int pos = recyclerView.getChildAdapterPosition(v);
                    BaseRecyclerAdapter.this.listener.onItemClick(recyclerView, v, pos);
                }
            }
        });
        //设置长按事件
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (BaseRecyclerAdapter.this.longClickListener != null && v != null && recyclerView != null) {
                    int pos = recyclerView.getChildAdapterPosition(v);
                    BaseRecyclerAdapter.this.longClickListener.onItemLongClick(recyclerView, v, pos);
                    // The listener's boolean result is not used. Once a listener has run, the long
                    // press is reported as consumed; otherwise false lets the view's default
                    // handling go on.
                    return true;
                }
                return false;
            }
        });

        //交给子类实现数据的绑定
        convert(holder, list.get(realPos), realPos, isScrolling);
    }

    public abstract void convert(BaseRecyclerHolder holder, T data, int position, boolean isScrolling);

    @Override
    public int getItemCount() {
        if (mHeaderView == null) {
            return list.size();
        }
        // One extra row for the header.
        return list.size() + 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(RecyclerView parent, View view, int position);
    }

    /**
     * 长按事件监听器的定义
     */
    public interface OnItemLongClickListener {
        public boolean onItemLongClick(RecyclerView parent, View view, int position);
    }
}
