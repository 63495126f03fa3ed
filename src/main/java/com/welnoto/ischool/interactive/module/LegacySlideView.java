/*
 * An ImageView that loads, through Glide, the slide address carried by each slide message for its
 * type. It starts on the metadata's default image and returns to it on any UseSlideDefaultEvent;
 * that event is not filtered, so every registered instance reacts. setViewHeight caps the height,
 * and FIT_CENTER keeps the whole picture inside it.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.SlideMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.UseSlideDefaultEvent;
import com.welnoto.ischool.util.AttachHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The slides of a class made for older clients: the slide picture alone, kept whole inside the
 * module's height, without handwriting or video slides.
 */
public class LegacySlideView extends ImageView implements Module {

    public ModuleCore mModuleCore = null;
    private String mDefaultImage;

    public LegacySlideView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // 64 is the type bit that slide messages must address.
        mModuleCore = new ModuleCore(64L, metadata.message_filter);
        mDefaultImage = metadata.default_img;
        // The default image shows until the first slide message arrives.
        show(mDefaultImage);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    public void setViewHeight(Integer height) {
        // adjustViewBounds must be on for setMaxHeight to take effect on an ImageView.
        setAdjustViewBounds(true);
        setMaxHeight(height);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideImage(SlideMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            show(event.src);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useDefaultRes(UseSlideDefaultEvent event) {
        show(mDefaultImage);
    }

    private void show(String image) {
        // A failed load shows the error drawable. Loading into the same view cancels the previous
        // pending request, so the latest slide wins.
        Glide.with(getContext()).load(AttachHelper.getSlideUrl(image)).error(R.drawable.image_error).into(this);
    }

    public static int getViewHeight() {
        return 0;
    }
}
