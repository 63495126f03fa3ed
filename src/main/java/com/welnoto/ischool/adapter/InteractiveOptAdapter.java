/*
 * ListView adapter for the options of an interactive question, drawn in one of two styles fixed at
 * construction. In STYLE_RADIO, tapping an option makes it the single chosen one, the whole list
 * redraws so only that row shows the check icon, and getCurrentPosID returns its id. In
 * STYLE_RADIO_ANSWER, each option shows a right or wrong icon with its percentage and count, and
 * taps are not handled. Any other style value leaves the inflated row without text or listeners.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.interactive.model.InteractiveOption;
import com.welnoto.ischool.interactive.module.InteractiveModule;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class InteractiveOptAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<InteractiveOption> mOpts = null;
    /**
     * Index of the chosen option; -1 means none is chosen, and getCurrentPosID then returns an
     * empty string.
     */
    private int mChoosePos = -1;
    /**
     * Overwritten by every getView call, so it refers only to the row currently being built.
     */
    private OptItemViewHolder mViewHolder = null;

    private int mStyle;

    public InteractiveOptAdapter(Activity act, List<InteractiveOption> opts,int style) {
        mOpts = opts == null ? new ArrayList<InteractiveOption>() : opts;
        mContext = act;
        mStyle=style;
    }

    @Override
    public int getCount() {
        if (mOpts == null) {
            return 0;
        } else {
            return mOpts.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mOpts == null) {
            return null;
        } else {
            return mOpts.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayoutId(R.layout.view_opt_item), null);
            mViewHolder = new OptItemViewHolder(convertView);
            // The holder is stored as the view's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (OptItemViewHolder) convertView.getTag();
        }
        if (mStyle== InteractiveModule.STYLE_RADIO)
        {
            mViewHolder.mTitle.setVisibility(View.VISIBLE);
            mViewHolder.mAnswerLayout.setVisibility(View.GONE);

            // Every row is redrawn from mChoosePos on each pass. Example: choosing row 2 and then
            // row 0 leaves the check only on row 0, because row 2 rebinds with the unselected
            // icon.
            if (mChoosePos != position) {
                mViewHolder.mIcon.setText(mContext.getString(R.string.icon_login03));
                mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.gray4));
            } else {
                mViewHolder.mIcon.setText(mContext.getString(R.string.icon_rightt));
                mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.srs_name_text));
            }
            mViewHolder.mOptLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Single selection relies on notifyDataSetChanged rebinding all visible rows.
                    // Setting mChoosePos alone would leave the previously checked row unchanged.
                    mChoosePos = position;
                    notifyDataSetChanged();
                }
            });
            mViewHolder.mTitle.setText(mOpts.get(position).val);
        }else if (mStyle== InteractiveModule.STYLE_RADIO_ANSWER)
        {
            mViewHolder.mTitle.setVisibility(View.GONE);
            mViewHolder.mAnswerLayout.setVisibility(View.VISIBLE);

            // In answer mode the icon reflects each option's isRight flag instead of the user's
            // choice.
            if (mOpts.get(position).isRight == true) {
                mViewHolder.mIcon.setText(mContext.getString(R.string.icon_rightt));
                mViewHolder.mIcon.setTextColor(ResourceHelper.getColor(R.color.srs_name_text));
            } else {
                mViewHolder.mIcon.setText(mContext.getString(R.string.icon_wrog));
                mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.red3));
            }
            mViewHolder.mAnswerTitle.setText(mOpts.get(position).val);
            // The result line is formatted with the option's percentage and then its count, in
            // that order for the string's placeholders.
            mViewHolder.mAnswerResult.setText(ResourceHelper.getString(R.string.commit_answer_resule,mOpts.get(position).percentage,mOpts.get(position).count));

        }


        return convertView;
    }

    class OptItemViewHolder {
        public RelativeLayout mOptLayout;
        public IconTextView mIcon;
        public TextView mTitle;

        public TextView mAnswerTitle; //答案内容
        public TextView mAnswerResult; //答案统计结果
        public RelativeLayout mAnswerLayout;
        public OptItemViewHolder(View v) {
            mOptLayout = (RelativeLayout) v.findViewById(R.id.opt_layout);
            mIcon = (IconTextView) v.findViewById(R.id.opt_icon);
            mTitle = (TextView) v.findViewById(R.id.opt_title);
            mAnswerLayout = (RelativeLayout) v.findViewById(R.id.opt_answer_layout);
            mAnswerTitle = (TextView) v.findViewById(R.id.opt_answer_title);
            mAnswerResult= (TextView) v.findViewById(R.id.opt_answer_resule);
        }
    }

    public String getCurrentPosID()
    {
        String result="";
        // The bounds check makes an index left over from a longer list, or the initial -1, yield
        // an empty string instead of an exception.
        if (null!=mOpts &&mChoosePos>=0 &&mChoosePos<mOpts.size())
        {
            result=mOpts.get(mChoosePos).id;
        }
        return result;
    }
}
