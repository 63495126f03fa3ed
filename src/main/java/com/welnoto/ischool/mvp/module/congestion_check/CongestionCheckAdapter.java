/*
 * Rows of congestion check records. Each row shows the item's image loaded through GlideUtil, its
 * content, and its creation time formatted by TimeUtils.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import android.content.Context;
import android.widget.ImageView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.TimeUtils;

/**
 * 一条检测记录：抓拍图片、内容和时间
 */
class CongestionCheckAdapter extends CommonRecyclerAdapter<ActionModel.ActionItem> {

    /**
     * Starts with no rows; setData or addData fills it.
     */
    CongestionCheckAdapter(Context context) {
        super(context, null, R.layout.layout_item_congestion_check);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, ActionModel.ActionItem item) {
        GlideUtil.setMiddleImage(item.image, (ImageView) holder.getView(R.id.item_congestion_image));
        // setTextViewText returns the holder, so both texts are set in one chain.
        holder.setTextViewText(R.id.item_congestion_content, item.content)
                .setTextViewText(R.id.item_congestion_time, TimeUtils.millis2StringIschool(item.createTs));
    }
}
