/*
 * Shows one picture loaded from the metadata's image address through Glide, with an error drawable
 * if the load fails, and on a tap hands the metadata's link to the scheme parser. Taps only work
 * after initModule(ActivityBase, Metadata), because the one-argument form leaves the activity null
 * and onClick then does nothing.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;

/**
 * An advertisement picture (metadata.image); a tap opens its link (metadata.url).
 */
public class AdvView extends ImageView implements Module, View.OnClickListener {

    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity;
    private String mUrl;

    public AdvView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // 2048 is this module's type bit, kept with the metadata's filter of message types.
        mModuleCore = new ModuleCore(2048L, metadata.message_filter);
        mUrl = metadata.url;
        Glide.with(getContext()).load(AttachHelper.getRawUrl(metadata.image)).error(R.drawable.image_error).into(this);
        setOnClickListener(this);
    }

    @Override
    public void destroyModule() {
    }

    @Override
    public void onClick(View v) {
        // A tap is ignored when there is no activity or the link is null or empty.
        if (mActivity != null && !TextUtils.isEmpty(mUrl)) {
            SchemeParserManager.showScheme(mActivity, mUrl);
        }
    }

    public static int getViewHeight() {
        return 0;
    }
}
