/*
 * Every method loads through Glide bound to the application context, so requests follow the app's
 * lifecycle rather than the view's activity. Each form turns the server path into its own url
 * through AttachHelper and picks its own placeholder and error drawable. setOrdinaryImage passes
 * the path on unchanged.
 */
package com.welnoto.ischool.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.welnoto.ischool.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Loads the server's images into views, each form asking for the size of the image it shows.
 */
public class GlideUtil {

    /**
     * default_avatar shows both while loading and on failure, and dontAnimate makes the image
     * appear without a fade.
     */
    public static void setAvatar(String url, ImageView view) {
        Glide.with(view.getContext().getApplicationContext())
                .load(AttachHelper.getMmlogoUrl(url))
                .dontAnimate()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(view);
    }

    /**
     * The avatar blurred, as the background behind it.
     */
    public static void setAvatarBg(String url, ImageView view) {
        loadGlassImage(Glide.with(view.getContext().getApplicationContext()), url, view);
    }

    public static void loadGlassImage(RequestManager manager, String url, ImageView view) {
        // The blur of radius 5 is applied first, then the result is center-cropped to fill the
        // view.
        manager.load(AttachHelper.getRawUrl(url))
                .dontAnimate()
                .bitmapTransform(new BlurTransformation(view.getContext(), 5), new CenterCrop(view.getContext()))
                .into(view);
    }

    public static void setMiddleImage(String url, ImageView view) {
        Glide.with(view.getContext().getApplicationContext())
                .load(AttachHelper.getMiddleUrl(url))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .into(view);
    }

    /**
     * The image as it is: a local path or a full url.
     */
    public static void setOrdinaryImage(String path, ImageView view) {
        // No placeholder is set; only a failed load shows the default image.
        Glide.with(view.getContext().getApplicationContext())
                .load(path)
                .error(R.drawable.ic_default_image)
                .into(view);
    }

    /**
     * The raw url shows no placeholder while loading, only the default image on failure.
     */
    public static void setRawImage(String url, ImageView view) {
        Glide.with(view.getContext().getApplicationContext())
                .load(AttachHelper.getRawUrl(url))
                .error(R.drawable.ic_default_image)
                .into(view);
    }
}
