/*
 * ViewPager adapter for a full-screen image viewer over a list of image strings. Entries starting
 * with "http" load in two steps: the AttachHelper.getMinUrl version is shown first, and only after
 * it arrives is the getBigUrl version requested and swapped into the same PhotoView. The progress
 * bar hides when the large load ends or when either load fails. Other entries are given straight
 * to Glide, with a default icon on error. Tapping a photo finishes the hosting activity.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.photo.PhotoView;
import com.welnoto.ischool.view.photo.PhotoViewAttacher;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private static final String TAG = "ImagePagerAdapter";

    /**
     * getCount reads this list's size, so it must not be null.
     */
    private ArrayList<String> images;
    private LayoutInflater inflater;

    private Activity mActivity;

    private int mWidth;
    private int mHeight;

    public ImagePagerAdapter(ArrayList<String> images, Activity activity) {
        this.images = images;
        this.mActivity = activity;
        inflater = LayoutInflater.from(mActivity);
    }

    @Override
    public void finishUpdate(View container) {

    }

    /**
     * Removes the page view that instantiateItem returned as the page key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        mWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        mHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

        View imageLayout = inflater.inflate(ResourceHelper.getLayoutId(R.layout.view_pager_image), view, false);
        final PhotoView photoView = (PhotoView) imageLayout
                .findViewById(R.id.image);
        final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.image_progressBar);

        // The check is a case-sensitive prefix test, so both http and https addresses take the
        // two-step path. Anything else, such as a local path, is loaded once.
        if (images.get(position).startsWith("http")) {

            Log.e(TAG, "instantiateItem: url:" + images.get(position));
            Log.e(TAG, "instantiateItem: mlogo:" + AttachHelper.getMlogoUrl(images.get(position)));

            // The large request is nested inside the small one's success callback. If the small
            // load fails, the large image is never requested and the page stays empty apart from
            // the hidden progress bar.
            Glide.with(mActivity).load(AttachHelper.getMinUrl(images.get(position))).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                    photoView.setImageDrawable(bitmapDrawable);


                    Log.e(TAG, "onResourceReady: big:" + AttachHelper.getBigUrl(images.get(position)));

                    Glide.with(mActivity).load(AttachHelper.getBigUrl(images.get(position))).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                            photoView.setImageDrawable(bitmapDrawable);

                            // The progress bar stays visible over the small preview until the
                            // large version arrives or fails.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);

                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);

                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Non-http images load in a single request, so no progress indicator is shown.
            progressBar.setVisibility(View.GONE);
            String uri = images.get(position);
            Glide.with(mActivity).load(uri).
                    error(ResourceHelper.getDrawable(R.drawable.def_user_icon)).
                    into(photoView);
        }


        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                mActivity.finish();
            }
        });
        ((ViewPager) view).addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null and ignoring restoreState means the pager keeps no adapter state across
        // recreation.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
