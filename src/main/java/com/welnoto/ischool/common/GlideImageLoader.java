/*
 * Adapts the image picker's loader interface to Glide. Both display methods load a local path as a
 * file Uri, bound to the given activity's lifecycle, with every form cached on disk. Only the grid
 * version shows a placeholder and error image, and neither uses the width and height hints.
 */
package com.welnoto.ischool.common;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.Utils;

import java.io.File;

/**
 * Shows the image picker's local images with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Clears Glide's memory cache through the context from Utils rather than an activity.
        Glide.get(Utils.getContext()).clearMemory();
    }
}
