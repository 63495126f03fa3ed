/*
 * Feeds a RecyclerView with image thumbnails, one item per file path passed to setData, each
 * loaded through Glide from a file Uri into the layout_item_image view. setData stores the context
 * and list and rebinds every item; each holder remembers the position it was last bound to and
 * reports it, with the clicked view, to the listener set by setOnItemClickListener.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;

import java.io.File;
import java.util.List;

/**
 * 图片选择器适配器
 */
public class NewImagePickerAdapter extends RecyclerView.Adapter<NewImagePickerAdapter.ImageViewHolder> {
    private Context mContext;
    /**
     * Holds local file paths, kept by reference, so later changes to the caller's list appear only
     * after another setData or notify call.
     */
    private List<String> mPaths;
    private OnRecyclerViewItemClickListener listener;

    /**
     * 设置相册点击事件
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置数据
     */
    public void setData(Context context, List<String> paths) {
        mContext = context;
        this.mPaths = paths;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Uses the context stored by setData; no binding happens before setData because
        // getItemCount reports 0 while the path list is null.
        holder.bind(mContext, position);
    }

    @Override
    public int getItemCount() {
        return mPaths == null ? 0 : mPaths.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        /**
         * Position from the most recent bind, so a recycled holder reports the item it currently
         * shows rather than the one it first showed.
         */
        private int clickPosition;

        ImageViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        public void bind(Context context, int position) {
            itemView.setOnClickListener(this);
            Glide.with(context.getApplicationContext())
                    .load(Uri.fromFile(new File(mPaths.get(position)))).into(mImageView);
            this.clickPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v,clickPosition);
            }
        }
    }

    /**
     * 点击回调
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view,int position);
    }
}
