/*
 * Shows a ranked sign-in list in a RecyclerView, with one row per TopSignIn in the order of the
 * supplied list. Rows are inflated from the sign-in item layout, and ButterKnife binds the
 * holder's views. Each bind then writes the rank label, count, child name and avatar into those
 * views.
 */
package com.welnoto.ischool.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.TopSignIn;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.IconTextView;

import java.util.List;
import java.util.Locale;

public class SignInListAdapter extends RecyclerView.Adapter<SignInListAdapter.SignInListViewHolder> {

    /**
     * Held by reference, not copied, so later changes to the caller's list show after a refresh;
     * null counts as an empty list.
     */
    private List<TopSignIn> mTopSignIns;

    public SignInListAdapter(List<TopSignIn> signIns) {
        mTopSignIns = signIns;
    }

    @Override
    public SignInListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false inflates with the parent's layout params but leaves attaching the row to
        // the RecyclerView.
        return new SignInListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_sign, parent, false));
    }

    @Override
    public void onBindViewHolder(SignInListViewHolder holder, int position) {
        TopSignIn signIn = mTopSignIns.get(position);

        // The rank comes from the row position, not from the model: position 0 shows "NO.1" and
        // position 4 shows "NO.5".
        holder.textTrophy.setText(String.format(Locale.CHINA, "NO.%d", position + 1));
        holder.textNum.setText(String.valueOf(signIn.nowCount));
        holder.textName.setText(signIn.childInfo.userName);
        GlideUtil.setAvatar(signIn.childInfo.icon, holder.imageAvatar);
    }

    @Override
    public int getItemCount() {
        return mTopSignIns == null ? 0 : mTopSignIns.size();
    }

    public static class SignInListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_sign_trophy_icon)
        IconTextView iconTrophy;
        @BindView(R.id.item_sign_trophy_text)
        TextView textTrophy;

        @BindView(R.id.item_sign_avatar)
        CircleImageView imageAvatar;

        @BindView(R.id.item_sign_name)
        TextView textName;
        @BindView(R.id.item_sign_total)
        TextView textTotal;
        @BindView(R.id.item_sign_num)
        TextView textNum;

        public SignInListViewHolder(View itemView) {
            super(itemView);
            // Must run in the constructor so the annotated fields are filled before
            // onBindViewHolder reads them.
            ButterKnife.bind(this, itemView);
        }
    }
}
