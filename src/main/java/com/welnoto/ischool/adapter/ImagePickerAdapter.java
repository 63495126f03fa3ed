/*
 * Grid adapter for picked images that appends an "add" placeholder while fewer than maxImgCount
 * images are chosen. setImages copies the input, appends an empty ImageItem when there is room,
 * and records this in isAdded. getImages strips that slot again. Each holder remembers the
 * position it was last bound to and reports it to the registered listener on click.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.welnoto.ischool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择适配器
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {

    /**
     * Must be set before setImages runs, because setImages compares the item count against it. The
     * constructor assigns it first for this reason.
     */
    private int maxImgCount;               //允许选择图片最大数
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ImageItem> mData;         //带加号
    private boolean isAdded;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> data) {
        // The incoming list must not be null, since its toString is called before copying.
        Log.e("ImagePickerAdapter", "传入数据：" + data.toString());

        mData = new ArrayList<>(data);
        // At this point getItemCount is the size of the copy before the slot is added. Example:
        // max 9 with 3 images gives 4 items with the slot at position 3, while 9 images give 9
        // items and no slot.
        if (getItemCount() < maxImgCount) {
            mData.add(new ImageItem());
            isAdded = true;
        } else {
            isAdded = false;
        }
        Log.e("ImagePickerAdapter", "设置数据：" + mData.toString());
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        if(isAdded){
            // With the slot present, a new list without its last element is returned. Without the
            // slot, the internal list itself is returned, so a caller's changes to it affect the
            // adapter's data.
            return new ArrayList<>(mData.subList(0,mData.size()-1));
        }  else  {
            return mData;
        }
    }

    public ImagePickerAdapter(Context context, List<ImageItem> data, int maxImgCount) {
        mContext = context;
        this.maxImgCount = maxImgCount;
        mInflater = LayoutInflater.from(mContext);
        setImages(data);
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectedPicViewHolder holder = new SelectedPicViewHolder(mInflater.inflate(R.layout.layout_item_image,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iv_img;
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        public void bind(int position) {
            itemView.setOnClickListener(this);
            ImageItem item = mData.get(position);
            int itemCount = getItemCount();
            // The add slot shows the layout's default picture, and a click on it reports its
            // position, which is the number of picked images.
            if (!isAdded || position != itemCount - 1) {// 若列表内没有添加项，或者当position不为列表最后一项，显示图片内容
                ImagePicker.getInstance().getImageLoader().displayImage
                        ((Activity) mContext, item.path, iv_img, 0, 0);
            } else {
                iv_img.setImageResource(R.mipmap.default_image);
            }
            // Stored on each bind because holders are reused for different positions. onClick
            // therefore always reports the most recently bound position.
            clickPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }
    }

}
