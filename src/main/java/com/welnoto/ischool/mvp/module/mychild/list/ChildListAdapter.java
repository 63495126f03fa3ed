/*
 * Binds each child record to a grid cell showing its name and avatar, and marks with a select icon
 * the child whose uid matches the uid given to the constructor. The same uid decides what a tap
 * does. With uid 0, a tap opens the tapped child's info screen. Otherwise the tapped uid is handed
 * back to the hosting Activity as its result and the Activity closes. Rows come from the base
 * adapter's mData, which starts as null and is filled later through setData.
 */
package com.welnoto.ischool.mvp.module.mychild.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.util.GlideUtil;

public class ChildListAdapter extends CommonRecyclerAdapter<NewChildInfo> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    private Context mContext;
    /**
     * Uid of the preselected child, where 0 means taps open details instead of returning a choice.
     * convert also compares it with each item's uid to place the select icon.
     */
    private long mUid;

    public ChildListAdapter(Context context, long uid) {
        // Starts with no data list, so no rows appear until the owner calls setData.
        super(context, null, R.layout.layout_item_child_new);
        mContext = context;
        mUid = uid;
    }


    @Override
    public void onClick(View v, int position, CommonRecyclerHolder holder) {
        if (mUid == 0) {
            MyChildInfoActivity.start(mContext, mData.get(position).uid);
        } else {
            // In this branch the context must be an Activity, because it is cast to one to set the
            // result and finish.
            Intent intent = new Intent();
            intent.putExtra(MyChildListActivity.EXTRA_UID, mData.get(position).uid);
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void convert(CommonRecyclerHolder holder, NewChildInfo childInfo) {
        if (childInfo != null) {
            holder.setTextViewText(com.mzxztech.ziyanshuyuanteacher.R.id.child_list_item_name, childInfo.username);
            GlideUtil.setAvatar(childInfo.avatar, (ImageView) holder.getView(com.mzxztech.ziyanshuyuanteacher.R.id.child_list_item_avatar));
            holder.setOnClickListener(this, com.mzxztech.ziyanshuyuanteacher.R.id.child_List_item_layout);
            // With a matching uid in the loaded list, that one row shows the icon. With mUid 0 and
            // no child whose uid is 0, no row does.
            if (childInfo.uid == mUid) {
                holder.setViewVisible(View.VISIBLE, com.mzxztech.ziyanshuyuanteacher.R.id.select_icon);
            } else {
                holder.setViewVisible(View.GONE, com.mzxztech.ziyanshuyuanteacher.R.id.select_icon);
            }
        }
    }
}
