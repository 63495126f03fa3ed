/*
 * Abstract RecyclerView adapter for a contact list grouped by initial letter. Subclasses implement
 * onSelectClick, which receives the user and position whenever a row body is tapped. A row shows
 * its section letter only where the initial differs from the row above, so the list must already
 * be sorted by username_initial for each letter to appear once. In select mode the message and
 * phone actions are hidden and a select indicator mirrors whether the user's uid is in the shared
 * selection map. Otherwise the message icon opens ChatActivity and the phone icon dials the user.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.IconGradientTextView;

import java.util.List;

public abstract class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder> {

    private Activity mActivity;
    private List<ContactUser> contacts;
    /**
     * Chooses between select mode and the message/phone action layout for every row. It is fixed
     * at construction.
     */
    private boolean showSelect;
    /**
     * Selected users keyed by uid. The adapter only reads it, so the caller updates it and must
     * notify the adapter for the indicators to change. It is read only when showSelect is true.
     */
    private LongSparseArray<User> mSelectUsers;

    public ContactsAdapter(Activity activity, List<ContactUser> contacts, boolean showSelect, LongSparseArray<User> selectUsers) {
        this.mActivity = activity;
        this.contacts = contacts;
        this.showSelect = showSelect;
        this.mSelectUsers = selectUsers;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_contacts, parent, false);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {

        final ContactUser contactUser = contacts.get(position);
        // Example: initials A, A, B give headers at positions 0 and 2 only. Every row after the
        // first calls equals on the previous row's initial, so that initial must not be null.
        if (position == 0 || !contacts.get(position-1).username_initial.equals(contactUser.username_initial)) {
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(contactUser.username_initial);
        } else {
            holder.tvIndex.setVisibility(View.GONE);
        }

        holder.tvName.setText(contactUser.user.userName);
        GlideUtil.setAvatar(contactUser.user.icon, holder.ivAvatar);

        if (showSelect) {
            holder.layout.setVisibility(View.GONE);
            holder.tvSelect.setVisibility(View.VISIBLE);
            // LongSparseArray.get returns null for an absent key, so presence in the map alone
            // decides the selected state.
            if(mSelectUsers.get(contactUser.user.uid) != null){
                holder.tvSelect.setSelected(true);
            }else{
                holder.tvSelect.setSelected(false);
            }
        } else {
            holder.layout.setVisibility(View.VISIBLE);
            holder.tvSelect.setVisibility(View.GONE);
            // Listeners are set again on every bind because holders are recycled across contacts.
            // Each closure captures the contactUser of this position.
            holder.iconMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Contacts whose account is not activated get a warning instead of a chat
                    // screen.
                    if (contactUser.user.activated) {
                        Intent intent = new Intent(mActivity, ChatActivity.class);
                        // A one-to-one chat is opened with type "0", the user object, the uid
                        // converted to a string as chat id, and the user name as title.
                        intent.putExtra("chat_type", "0");
                        intent.putExtra("chat_user", contactUser.user);
                        intent.putExtra("chatid", contactUser.user.uid + "");
                        intent.putExtra("chat_title", contactUser.user.userName);
                        mActivity.startActivity(intent);
                    } else {
                        ToastyUtil.showWarning(ResourceHelper.getString(R.string.no_activated_tips, false));
                    }
                }
            });
            holder.iconPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty mobile number shows a warning instead of starting a call.
                    if (!TextUtils.isEmpty(contactUser.user.mobile)) {
                        IntentUtil.call(mActivity, contactUser.user.mobile);
                    } else {
                        ToastyUtil.showWarning(ResourceHelper.getString(R.string.msg_contact_phone_no));
                    }
                }
            });
        }

        // This click is wired in both modes. The position passed is the one at bind time, so it
        // can be stale if items move without a rebind.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectClick(contactUser.user, position);
            }
        });

    }

    public abstract void onSelectClick(User user, int position);

    @Override
    public int getItemCount() {
        // A null contact list yields zero rows, although onBindViewHolder assumes a non-null list
        // once rows exist.
        if (contacts != null)
            return contacts.size();
        return 0;
    }

    /**
     * Caches the row's child views so that binding does no findViewById lookups.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder {

        TextView tvIndex;
        CircleImageView ivAvatar;
        TextView tvName;
        TextView tvSelect;
        IconGradientTextView iconMsg;
        IconGradientTextView iconPhone;
        RelativeLayout layout;
        LinearLayout itemLayout;

        ContactsViewHolder(View itemView) {
            super(itemView);

            tvIndex = (TextView) itemView.findViewById(R.id.item_contact_index);
            ivAvatar = (CircleImageView) itemView.findViewById(R.id.item_contact_avatar);
            tvName = (TextView) itemView.findViewById(R.id.item_contact_name);
            tvSelect = (TextView) itemView.findViewById(R.id.item_contact_select);
            iconMsg = (IconGradientTextView) itemView.findViewById(R.id.item_contact_msg);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_contact_layout);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_contact_item);
            iconPhone = (IconGradientTextView) itemView.findViewById(R.id.item_contact_phone);
        }

    }
}
