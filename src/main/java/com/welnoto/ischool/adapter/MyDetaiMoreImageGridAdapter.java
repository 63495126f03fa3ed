/*
 * Shows a grid of avatars for users who liked something, revealing them 12 at a time as addSize
 * raises a cap. getCount returns the cap while it is below the list size; otherwise it returns the
 * list size limited to 500. getResultSize and getAddSize let a caller compare the full total with
 * the current cap. Tapping an avatar opens that user's home page with their uid.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.view.CircleImageView;

import java.util.List;

/**
 * 查看赞的人更多
 *
 */

public class MyDetaiMoreImageGridAdapter extends BaseAdapter {

    private List<UserBase> mPraiseList;
    private Context mContext;
    private MoreImageGridViewHolder mViewHolder;
    private View mView;
    //每次展开增加12个
    private int mSize = 12;

    public MyDetaiMoreImageGridAdapter(Context context, List<UserBase> list) {
        this.mContext = context;
        this.mPraiseList = list;
    }
    /**
     * Raises the cap by 12. getCount reads the new value only when the grid asks again, for
     * example after notifyDataSetChanged.
     */
    public void addSize(){mSize+=12;}
    public int  getResultSize(){
        if (mPraiseList == null){
            return 0;
        }else {
            return mPraiseList.size();
        }
    }
    public int getAddSize(){return mSize;}

    @Override
    public int getCount() {
        if (mPraiseList == null) {
            return 0;
        } else {
            // Example with 30 likes: cap 12 returns 12, and after two addSize calls the cap is 36,
            // so all 30 show. This check runs before the 500 limit, so cap 504 with 600 likes
            // returns 504.
            if (mSize<mPraiseList.size()){//只显示已展开的数量
                return mSize;
            }
            // Reached only once the cap is at or above the list size. For example, 600 likes with
            // cap 600 returns 500.
            if (500<mPraiseList.size()){//赞列表最多显示500其他不显示
                return 500;
            }
            return mPraiseList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mPraiseList == null) {
            return null;
        } else {
            return mPraiseList.get(position);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView2, ViewGroup parent) {
        if (convertView2 == null) {
            // Inflated against the parent without attaching, so the root's layout params are built
            // for the grid.
            mView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_details_headitemopen, parent, false);
            mViewHolder = new MoreImageGridViewHolder(mView);
            mView.setTag(mViewHolder);
        } else {
            mView = convertView2;
            mViewHolder = (MoreImageGridViewHolder) mView.getTag();
        }

        // The position comes from getCount, so it is below the list size.
        Glide.with(mContext).load(mPraiseList.get(position).icon).into(mViewHolder.mCircleImageView);

        // The listener captures the final position and reads the list at click time, so it opens
        // the user at that position in the current list.
        mViewHolder.mCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MyHomePageActivity.class);
                intent.putExtra("EXTRA_DATA_UID", mPraiseList.get(position).uid);
                mContext.startActivity(intent);
            }
        });

        return mView;
    }

    class MoreImageGridViewHolder {
        CircleImageView mCircleImageView;

        public MoreImageGridViewHolder(View view) {
            mCircleImageView = (CircleImageView) view.findViewById(R.id.HeadView);
        }

    }
}
