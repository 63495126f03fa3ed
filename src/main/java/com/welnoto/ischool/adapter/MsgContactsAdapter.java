/*
 * Shows contacts in a RecyclerView. A header with the initial letter appears on the first contact
 * of each run of equal initials, followed by the name, the avatar and a message icon that shows a
 * warning toast naming the contact when tapped. Only the previous item's initial is compared, so
 * grouping depends on the list being ordered by initial. setContacts refills the list object given
 * to the constructor in place rather than swapping in a new one.
 */
package com.welnoto.ischool.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.IconGradientTextView;

import java.util.List;

/**
 * SUMMARY:    MsgContactsAdapter 联系人列表的Adapter
 */

public class MsgContactsAdapter extends RecyclerView.Adapter<MsgContactsAdapter.ContactsViewHolder> {
    private static final String TAG = "ContactsAdapter";
    private List<ContactUser> contacts;

    public MsgContactsAdapter(List<ContactUser> contacts) {
        this.contacts = contacts;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_contacts, null);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactsViewHolder holder, int position) {
        final ContactUser contact = contacts.get(position);
        // Logs every bind at error level with the contact's initial.
        Log.e(TAG, "onBindViewHolder: index:" + contact.username_initial);
        // 与上一项首字母相同时隐藏索引
        if (position!=0&&contacts.get(position - 1).username_initial.equals(contact.username_initial)) {
            // Reached when this initial equals the previous one. Because position 0 is tested
            // first, position - 1 is never -1. Example: initials A, A, B give header A on row 0,
            // no header on row 1 and header B on row 2.
            holder.tvIndex.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because holders are reused and may still carry
            // the other state.
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(contact.username_initial);
        }
        holder.tvName.setText(contact.user.userName);
        GlideUtil.setAvatar(contact.user.icon, holder.ivAvatar);

        holder.layout.setVisibility(View.VISIBLE);
        holder.iconMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastyUtil.showWarning("当前你想" + "和" + contact.user.userName + "聊天！需要跳转");
            }
        });
    }

    public void setContacts(List<ContactUser> list) {
        // This clears the list held since construction, which is the caller's own object. Passing
        // that same object in would empty it before addAll copies from it.
        this.contacts.clear();
        this.contacts.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (contacts != null) {
            return contacts.size();
        }
        return 0;
    }


    /**
     * Views are looked up once for each inflated row, and the casts require those ids to be views
     * of these types in the item layout.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder {
        TextView tvIndex;
        CircleImageView ivAvatar;
        TextView tvName;
        TextView ivSelect;
        IconGradientTextView iconMsg;
        RelativeLayout layout;

        ContactsViewHolder(View itemView) {
            super(itemView);
            tvIndex = (TextView) itemView.findViewById(R.id.item_contact_index);
            ivAvatar = (CircleImageView) itemView.findViewById(R.id.item_contact_avatar);
            tvName = (TextView) itemView.findViewById(R.id.item_contact_name);
            ivSelect = (TextView) itemView.findViewById(R.id.item_contact_select);
            iconMsg = (IconGradientTextView) itemView.findViewById(R.id.item_contact_msg);
            layout= (RelativeLayout) itemView.findViewById(R.id.item_contact_layout);
        }
    }

}
