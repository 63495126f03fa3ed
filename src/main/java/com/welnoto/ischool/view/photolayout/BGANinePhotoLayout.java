/*
 * Non-scrolling grid RecyclerView over its own copy of a list of photo paths. A six-span
 * GridLayoutManager gives each cell two spans, three per row, or three spans, half a row, when
 * there is only one photo. Cell height and image size are worked out at bind time from the current
 * width, and a width change rebinds every row. Clicks go to the Delegate with the position, the
 * path and the list.
 */
package com.welnoto.ischool.view.photolayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格展示图片：每行三张，只有一张时放大为半行宽；点击交给 Delegate
 */
public class BGANinePhotoLayout extends RecyclerView {
    /**
     * Six divides by both 2 and 3, so one photo can take half a row and several photos a third
     * each.
     */
    private static final int SPAN = 6;

    private final ArrayList<String> mPhotos = new ArrayList<>();
    private Delegate mDelegate;

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);
    }

    public BGANinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical scrolling is turned off so the grid lays out every row and leaves scrolling to
        // the page around it.
        GridLayoutManager layoutManager = new GridLayoutManager(context, SPAN) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mPhotos.size() == 1 ? SPAN / 2 : SPAN / 3;
            }
        });
        setLayoutManager(layoutManager);
        setNestedScrollingEnabled(false);
        setAdapter(new PhotoAdapter());
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setData(ArrayList<String> photos) {
        mPhotos.clear();
        // Copies the items, so later changes to the caller's list are not seen; a null list throws
        // from addAll.
        mPhotos.addAll(photos);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Rebinding makes onBindViewHolder recompute cell sizes from the new width.
            getAdapter().notifyDataSetChanged();
        }
    }

    private class PhotoAdapter extends Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bga_item_photo, parent, false);
            // The item layout's delete button is hidden because this grid only displays photos.
            view.findViewById(R.id.bga_photo_delete).setVisibility(GONE);
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final String photo = mPhotos.get(position);
            // Example: with width 330 and no padding, three photos get 110 px each, and a single
            // photo gets 165 px.
            int size = (getWidth() - getPaddingLeft() - getPaddingRight()) / (mPhotos.size() == 1 ? 2 : 3);
            // Before the first layout the width is unknown; onSizeChanged binds the rows again.
            if (size > 0) {
                // The height is set equal to the column width, so each cell is square.
                holder.itemView.getLayoutParams().height = size;
                BGAImage.display((ImageView) holder.itemView.findViewById(R.id.bga_photo_image),
                        R.mipmap.default_image, AttachHelper.getMiddleUrl(photo), size);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        // The position is read at click time, so it is the holder's current
                        // position rather than the one it was bound at; mPhotos is passed as the
                        // layout's own list, not a copy.
                        mDelegate.onClickNinePhotoItem(BGANinePhotoLayout.this, v,
                                holder.getAdapterPosition(), photo, mPhotos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPhotos.size();
        }
    }
}
