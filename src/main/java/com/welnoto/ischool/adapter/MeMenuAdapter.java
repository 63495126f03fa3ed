/*
 * Supplies rows for a list of menu items, where each row shows an item's name and an icon loaded
 * from a URL. Tapping a row opens the item's uri through the scheme parser and passes the item's
 * name under "title". Rows are recycled through the view tag, which holds a holder whose four
 * views are bound by annotation when it is built. A null list given to the constructor becomes an
 * empty list, so counting and lookup see an empty adapter.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.scheme.SchemeParserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeMenuAdapter extends BaseAdapter {
    private List<MeMenuGroup.MenuItem> mDataList;
    private Context mContext;
    private ViewHolder mViewHolder;
    private LayoutInflater mLayoutInflater;


    public MeMenuAdapter(Context context, List<MeMenuGroup.MenuItem> data) {
        this.mDataList = data == null ? new ArrayList<MeMenuGroup.MenuItem>() : data;
        // The inflater comes from the application context, while Glide and the click handler use
        // the context passed in.
        mLayoutInflater = LayoutInflater.from(App.getAppContext());
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mDataList == null) {
            return 0;
        } else {
            return mDataList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mDataList == null) {
            return null;
        } else {
            return mDataList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.view_me_menu_item, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The item is read straight from the list, so the position must be below the list size,
        // which getCount guarantees.
        final MeMenuGroup.MenuItem item = mDataList.get(position);
        if (item != null && mViewHolder != null) {
            // The divider is hidden on every row this adapter binds.
            mViewHolder.mDivider.setVisibility(View.GONE);
            mViewHolder.mTvTitle.setText(item.name);
            Glide.with(mContext).load(item.iconUrl).into(mViewHolder.mIvIcon);
            // A new listener is set on every bind and replaces the one left from the view's
            // earlier use, so a recycled row opens the item it now shows.
            mViewHolder.mLlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("title", item.name);
                    SchemeParserManager.showScheme(mContext, item.uri, map);
                }
            });
        }
        return convertView;
    }

    /**
     * The annotated fields are filled by ButterKnife.bind in the constructor, so the inflated view
     * must contain all four ids.
     */
    class ViewHolder {
        @BindView(R.id.menu_item)
        LinearLayout mLlItem;
        @BindView(R.id.menu_icon)
        ImageView mIvIcon;
        @BindView(R.id.menu_title)
        TextView mTvTitle;
        @BindView(R.id.divider_view)
        View mDivider;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }


}
