/*
 * Binds each IschoolNotify record into a row of item_school_new and opens ImagesActivity when a
 * row's image is tapped. A record with no image shows the dorm-check block with its time and
 * action. A record with an image shows the school-check block: a type icon that a Glide thumbnail
 * later replaces. A day and month header shows only when a row's date differs from the previous
 * record's. convert reads mData at holder.getAdapterPosition() - 1, so adapter positions must
 * match indexes in mData.
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.Utils;

import java.util.ArrayList;

/**
 * The adapter is also the click listener that convert registers for the image and the dorm block,
 * so both clicks come back through onClick with the row position.
 */
public class NewIschoolRecyclerAdapter extends CommonRecyclerAdapter<IschoolNotify>
        implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    private static final String TAG = "NewIschoolRecyclerAdapt";

    /**
     * The adapter starts with null data and inflates item_school_new for every row.
     */
    public NewIschoolRecyclerAdapter(Context context) {
        super(context, null, R.layout.item_school_new);
    }

    @Override
    public void onClick(View view, int position, CommonRecyclerHolder viewHolder) {
        // Taps on the dorm block are ignored, and every other registered view falls to the default
        // branch.
        switch (view.getId()) {
            case R.id.item_check_dorm:
                break;
            default:
                // Every record's image field is collected, including those of dorm rows, so list
                // indexes equal adapter positions; tapping the third row sends position 2, which
                // points at the third record's image.
                ArrayList<String> images = new ArrayList<String>();
                for (IschoolNotify ischoolNotify : mData) {
                    images.add(ischoolNotify.image);
                }
                Intent intent = new Intent(mContext, ImagesActivity.class);
                intent.putStringArrayListExtra("extra_images", images);
                intent.putExtra("image_index", position);
                intent.putExtra("com.welnoto.ischool.activity.ImagesActivity.IS_FROM_ISCHOOL", true);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void convert(final CommonRecyclerHolder holder, IschoolNotify ischoolNotify) {
        // A null record returns early and leaves whatever the recycled holder showed before.
        if (ischoolNotify == null) {
            return;
        }
        // All four strings come from createTs; only currentDate includes the year, so the header
        // test tells the same day in different months or years apart.
        String day =  TimeUtils.millis2StringIschool(ischoolNotify.createTs, "dd") + "日";
        String month = TimeUtils.millis2StringIschool(ischoolNotify.createTs, "MM") + "月";
        String time = TimeUtils.millis2StringIschool(ischoolNotify.createTs, "HH:mm:ss");
        String currentDate = TimeUtils.millis2StringIschool(ischoolNotify.createTs, "yyyy:MM:dd");
        // A null or empty image chooses the dorm-check layout and hides the school-check block, so
        // recycled rows never show both.
        if (TextUtils.isEmpty(ischoolNotify.image)) {
            holder.setViewVisible(View.VISIBLE, R.id.item_check_dorm);
            holder.setViewVisible(View.GONE, R.id.item_check_school);
            holder.setTextViewText(R.id.item_check_dorm_time, time);
            holder.setTextViewText(R.id.item_check_dorm_action, ischoolNotify.action);
        } else {
            holder.setViewVisible(View.GONE, R.id.item_check_dorm);
            holder.setViewVisible(View.VISIBLE, R.id.item_check_school);
            final ImageView imageView = ((ImageView) holder.getView(R.id.item_check_image));
            // mtype 1 shows the in-school icon, 2 the out-school icon, and any other value the
            // moment icon, until the thumbnail replaces it.
            switch (ischoolNotify.mtype) {
                case 1:
                    imageView.setImageDrawable(ResourceHelper.getDrawable(R.drawable.in_school));
                    break;
                case 2:
                    imageView.setImageDrawable(ResourceHelper.getDrawable(R.drawable.out_school));
                    break;
                default:
                    imageView.setImageDrawable(ResourceHelper.getDrawable(R.drawable.moment));
                    break;
            }
            // The "min" thumbnail URL is logged at error level on every bind.
            Log.e(TAG, "convert: " + AttachHelper.getUrlByExtForIschool(ischoolNotify.image, "min", true));
            // The load goes into a SimpleTarget instead of the ImageView, so the result replaces
            // the type icon only once it is ready. Disk caching is turned off for these
            // thumbnails.
            // The target is kept on the view so a recycled row cancels the load it started before.
            Object previousTarget = imageView.getTag(R.id.item_check_image);
            // On a row's first bind the tag is null, the instanceof test fails, and nothing is
            // cleared.
            if (previousTarget instanceof SimpleTarget) {
                Glide.clear((SimpleTarget<?>) previousTarget);
            }
            // into() returns the SimpleTarget, and that return value becomes the tag that the next
            // bind of this view clears.
            imageView.setTag(R.id.item_check_image, Glide.with(Utils.getContext())
                    .load(AttachHelper.getUrlByExtForIschool(ischoolNotify.image, "min", true))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(ResourceHelper.getDrawable(R.drawable.item_logo))
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // This runs only when the load succeeds, swapping the type icon for
                            // the thumbnail.
                            imageView.setImageDrawable(resource);
                        }
                    }));
            holder.setTextViewText(R.id.item_check_action, ischoolNotify.action);
            holder.setTextViewText(R.id.item_check_time, time);
        }
        // Show the date header only on the first item of each day
        int position = holder.getAdapterPosition();
        // Two records at 09:00 and 18:00 on one day give equal yyyy:MM:dd strings, so the second
        // row's header is hidden. INVISIBLE keeps its space so the rows stay aligned.
        if (position != 0 && currentDate.equals(TimeUtils.millis2StringIschool(mData.get(position - 1).createTs, "yyyy:MM:dd"))) {
            holder.setViewVisible(View.INVISIBLE, R.id.item_check_date);
        } else {
            holder.setViewVisible(View.VISIBLE, R.id.item_check_date);
            holder.setTextViewText(R.id.item_check_day, day);
            holder.setTextViewText(R.id.item_check_month, month);
        }
        // Both ids share this adapter as their listener, and onClick tells them apart by view id.
        holder.setOnClickListener(this,
                R.id.item_check_image,
                R.id.item_check_dorm);
    }
}
