/*
 * Binds each server menu item to a row showing its name and an icon loaded with Glide. The adapter
 * registers itself as the row's click handler, so taps reach onClick with the row position and
 * open the item's uri through SchemeParserManager.
 */
package com.welnoto.ischool.mvp.module.mine;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.scheme.SchemeParserManager;

import java.util.HashMap;

/**
 * “我的”页服务器菜单，点击一行打开该项的scheme
 */
public class MineMenuAdapter extends CommonRecyclerAdapter<MeMenuGroup.MenuItem>
        implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    public MineMenuAdapter(Context context) {
        super(context, null, R.layout.view_me_menu_item);
    }

    @Override
    public void convert(CommonRecyclerHolder holder, MeMenuGroup.MenuItem item) {
        // A null item is skipped, so its row gets no text, icon or click listener from this bind.
        if (item == null) {
            return;
        }
        holder.setTextViewText(R.id.menu_title, item.name);
        Glide.with(mContext).load(item.iconUrl).into((ImageView) holder.getView(R.id.menu_icon));
        holder.setOnClickListener(this, R.id.menu_item);
    }

    @Override
    public void onClick(View v, int position, CommonRecyclerHolder holder) {
        // The position indexes mData directly, and the item's name goes to the scheme handler
        // under the key "title", the same key the home menu uses.
        MeMenuGroup.MenuItem item = mData.get(position);
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", item.name);
        SchemeParserManager.showScheme(mContext, item.uri, map);
    }
}
