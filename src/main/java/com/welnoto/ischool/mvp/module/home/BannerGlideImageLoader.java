/*
 * Loads each banner image with Glide from a path that must be a String, showing ic_default_image
 * while loading and when loading fails.
 */
package com.welnoto.ischool.mvp.module.home;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 首页轮播用Glide加载图片地址
 */
public class BannerGlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context)
                .load((String) path)
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .into(imageView);
    }
}
