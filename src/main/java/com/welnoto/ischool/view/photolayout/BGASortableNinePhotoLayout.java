/*
 * Shows a list of photo paths as a three-column grid, with an optional add cell after the last
 * photo, delete buttons on photos in edit mode, and drag reordering. The paths live in mPhotos.
 * setData and removeItem replace or shrink that list and then tell the CheckDataListener. Taps
 * only report to the Delegate, so the caller changes its own list and passes it back through
 * setData. PhotoAdapter reads mPhotos, mEditable, mPlusEnable and mMaxItemCount on every bind,
 * which is why each setter of those values redraws the whole adapter. While a cell is dragged, the
 * ItemTouchHelper swaps entries in mPhotos in place.
 */
package com.welnoto.ischool.view.photolayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnoto.ischool.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 编辑用的九宫格：显示已选图片，可编辑时每张带删除按钮，未满时末尾有一个添加格；
 * 可排序时长按拖动换位置。点击、删除、添加都交给 Delegate，由调用方改数据后再 setData
 */
public class BGASortableNinePhotoLayout extends RecyclerView {
    /**
     * Number of grid columns; each cell's height is the grid's inner width divided by this.
     */
    private static final int SPAN = 3;

    /**
     * The layout's own list: setData copies the caller's elements into it, and drags reorder it,
     * so its order can drift from the caller's list until setData is called again.
     */
    private final ArrayList<String> mPhotos = new ArrayList<>();
    /**
     * The add cell shows only while the photo count is below this; the default is 9.
     */
    private int mMaxItemCount = 9;
    private boolean mEditable = true;
    private boolean mPlusEnable = true;
    private Delegate mDelegate;
    private CheckDataListener mCheckDataListener;
    /**
     * Built once in the constructor but not attached, so dragging stays off until
     * setSortable(true).
     */
    private final ItemTouchHelper mItemTouchHelper;

    /**
     * Every callback receives the layout's own mPhotos list, not a copy, with the position read at
     * the moment of the tap.
     */
    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);
    }

    /**
     * 图片数据变化（设置或删除）后回调
     */
    public interface CheckDataListener {
        void checkHasData();
    }

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A grid that refuses to scroll vertically, together with nested scrolling turned off
        // below, lays out at full height and leaves any scrolling to a parent.
        setLayoutManager(new GridLayoutManager(context, SPAN) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        setNestedScrollingEnabled(false);
        setAdapter(new PhotoAdapter());
        // All four drag directions and no swipe directions (0), so swiping is not enabled and
        // onSwiped has nothing to do.
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
                int fromPosition = from.getAdapterPosition();
                int toPosition = to.getAdapterPosition();
                // Refuses a drop on the add cell, which sits at index mPhotos.size(); for example,
                // with 4 photos, target 4 is the add cell and the move is rejected.
                if (toPosition >= mPhotos.size()) {
                    return false;
                }
                // Each call swaps the two cells just crossed, so a long drag becomes a chain of
                // swaps. The list and notifyItemMoved must change together, or the adapter and its
                // data disagree.
                Collections.swap(mPhotos, fromPosition, toPosition);
                getAdapter().notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                // The add cell gets no movement flags, so it can't be picked up; photo cells keep
                // the four drag directions.
                return viewHolder.getAdapterPosition() < mPhotos.size() ? super.getMovementFlags(recyclerView, viewHolder) : 0;
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
            }
        });
    }

    public void setMaxItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
        // A full redraw is needed because getItemCount and every bind depend on these values; for
        // example, lowering the max from 9 to 3 with 3 photos removes the add cell.
        getAdapter().notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        getAdapter().notifyDataSetChanged();
    }

    public void setPlusEnable(boolean plusEnable) {
        mPlusEnable = plusEnable;
        getAdapter().notifyDataSetChanged();
    }

    public void setSortable(boolean sortable) {
        // Attaching to null detaches the helper, which turns long-press dragging off again.
        mItemTouchHelper.attachToRecyclerView(sortable ? this : null);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setCheckDataListener(CheckDataListener listener) {
        mCheckDataListener = listener;
    }

    /**
     * Copies the given paths into mPhotos, redraws, and then tells the CheckDataListener, so the
     * listener sees the new contents.
     */
    public void setData(ArrayList<String> photos) {
        mPhotos.clear();
        mPhotos.addAll(photos);
        getAdapter().notifyDataSetChanged();
        checkData();
    }

    /**
     * Removes by index through ArrayList.remove, so the index must lie in 0..size-1; the listener
     * is told afterwards, as in setData.
     */
    public void removeItem(int position) {
        mPhotos.remove(position);
        getAdapter().notifyDataSetChanged();
        checkData();
    }

    private void checkData() {
        if (mCheckDataListener != null) {
            mCheckDataListener.checkHasData();
        }
    }

    /**
     * The add cell needs edit mode, plus enabled and room left; for example, 9 photos with the
     * default max of 9 gives no add cell.
     */
    private boolean showPlus() {
        return mEditable && mPlusEnable && mPhotos.size() < mMaxItemCount;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cell height and image size are computed from the width at bind time, so a width change
        // rebinds every cell; a change in height alone does not.
        if (w != oldw) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Items 0..size-1 are photos, and item size is the add cell when showPlus() is true. A single
     * view type serves both kinds, so every bind sets each view's visibility and listeners,
     * because a holder may have last shown the other kind.
     */
    private class PhotoAdapter extends Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bga_item_photo, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // Cells are as tall as one column is wide: a width of 1080px with 30px padding on each
            // side gives (1080-60)/3 = 340px. Before the first layout the width is 0, so neither
            // the height nor the image is set; onSizeChanged rebinds once the width is known.
            int size = (getWidth() - getPaddingLeft() - getPaddingRight()) / SPAN;
            if (size > 0) {
                holder.itemView.getLayoutParams().height = size;
            }
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.bga_photo_image);
            View deleteView = holder.itemView.findViewById(R.id.bga_photo_delete);
            View addView = holder.itemView.findViewById(R.id.bga_photo_add);
            // The index just past the last photo is the add cell.
            if (position == mPhotos.size()) {
                // Clears any image that a reused holder still shows from a photo bind.
                imageView.setImageDrawable(null);
                addView.setVisibility(VISIBLE);
                deleteView.setVisibility(GONE);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDelegate != null) {
                            // The position is read when the tap happens, not captured at bind,
                            // because drags can move the holder.
                            mDelegate.onClickAddNinePhotoItem(BGASortableNinePhotoLayout.this, v,
                                    holder.getAdapterPosition(), mPhotos);
                        }
                    }
                });
                // Clears a long-click listener left over from a photo bind, so the add cell has no
                // long press.
                holder.itemView.setOnLongClickListener(null);
                return;
            }
            addView.setVisibility(GONE);
            // Delete buttons show only in edit mode.
            deleteView.setVisibility(mEditable ? VISIBLE : GONE);
            if (size > 0) {
                // Loads only once the cell size is known; BGAImage.display receives the
                // placeholder resource, the path and that size.
                BGAImage.display(imageView, R.mipmap.default_image, mPhotos.get(position), size);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        // Read at tap time, so the index stays right after drags have moved this
                        // holder.
                        int p = holder.getAdapterPosition();
                        mDelegate.onClickNinePhotoItem(BGASortableNinePhotoLayout.this, v, p, mPhotos.get(p), mPhotos);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mDelegate != null) {
                        int p = holder.getAdapterPosition();
                        mDelegate.onLongClickNinePhotoItem(BGASortableNinePhotoLayout.this, v, p, mPhotos.get(p), mPhotos);
                    }
                    // Returns false, leaving the long press unconsumed after the delegate has been
                    // told.
                    return false;
                }
            });
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        int p = holder.getAdapterPosition();
                        mDelegate.onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout.this, v, p, mPhotos.get(p), mPhotos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Photos plus one add cell when showPlus(); for example, 4 photos in edit mode gives 5
            // items, and 9 photos with a max of 9 gives 9.
            return mPhotos.size() + (showPlus() ? 1 : 0);
        }
    }
}
