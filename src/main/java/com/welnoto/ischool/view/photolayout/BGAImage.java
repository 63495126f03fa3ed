/*
 * One Glide call loads a path into an ImageView, scaled with fitCenter into a size by size box,
 * using the same resource as both placeholder and error image.
 */
package com.welnoto.ischool.view.photolayout;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 九宫格中的图片加载
 */
public class BGAImage {

    /**
     * 图片保持比例缩放到 size × size 以内；加载中和失败时显示 placeholderResId
     */
    public static void display(ImageView imageView, int placeholderResId, String path, int size) {
        Glide.with(imageView.getContext()).load(path)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .override(size, size)
                .fitCenter()
                .into(imageView);
    }
}
