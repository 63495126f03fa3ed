/*
 * Caches the views of a ListView row. get inflates a new row when none is recycled and stores the
 * holder as the row's tag; otherwise it reads the holder back from the tag. getView looks each id
 * up once with findViewById and then serves it from a SparseArray. The setters return this so
 * calls can be chained.
 */
package com.welnoto.ischool.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The views of one ListView row, kept as the row's tag so a recycled row finds them again.
 */
public class BaseListViewHolder {
    private Context context;
    private View convertView;
    private SparseArray<View> views = new SparseArray<View>();

    private BaseListViewHolder(Context context, ViewGroup parent, int layoutId) {
        // The application context is kept, so Glide loads from this row are tied to the
        // application rather than to a screen's lifecycle.
        this.context = context.getApplicationContext();
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the row; the ListView adds it itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static BaseListViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new BaseListViewHolder(context, parent, layoutId);
        }
        // A recycled row must have been made by this method, because its tag is cast straight back
        // to the holder.
        return (BaseListViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked. Asking for a TextView on an id that holds another view type fails
        // with ClassCastException in the caller, not here.
        return (T) view;
    }

    public BaseListViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public BaseListViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public BaseListViewHolder setViewVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public BaseListViewHolder setViewOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Loads the avatar cut to a circle, as the small logo thumbnail for the server's attachment
     * urls (ending in ".." or "./").
     */
    public BaseListViewHolder setCircleAvatarByUrl(int viewId, String url) {
        String smallUrl = url;
        // Only non-empty http urls ending in ".." or "./" are swapped for the small logo url.
        // Anything else, including null, goes to Glide unchanged, and a failed load shows
        // default_avatar.
        if ((!TextUtils.isEmpty(url)) && (url.startsWith("http")) && (url.endsWith("..") || url.endsWith("./"))) {
            smallUrl = AttachHelper.getMmlogoUrl(url);
        }
        Glide.with(context).load(smallUrl)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .into((ImageView) getView(viewId));
        return this;
    }
}
