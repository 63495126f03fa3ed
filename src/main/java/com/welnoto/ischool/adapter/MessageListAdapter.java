/*
 * Feeds a swipeable list of recent conversations. Each row shows the contact's avatar, name, a
 * summary of the last message, a formatted last-contact time and an unread badge, with a
 * right-hand panel whose width is set through setRightWidth. Tapping that panel starts an
 * asynchronous delete of the conversation in the user database. The adapter then immediately hides
 * the swiped panel, removes the entry from the shared list and refreshes, and the unread total is
 * recomputed once the database call completes. Rows reuse their holder through the view tag.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.DateTimeUtil;
import com.welnoto.ischool.view.SwipeListView;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	public List<RecentContact> mRecentContacts;
	private LayoutInflater mLayoutInflater;
	private Viewholder viewholder;
	/**
	 * Width in pixels of the right panel. It stays 0 until setRightWidth is called, and the new
	 * value applies only to rows bound after that call.
	 */
	private int mRightWidth = 0;
	private SwipeListView mSwipeListView;
	private Context mContext;

	public MessageListAdapter(Context mCtx, List<RecentContact> mRecentContacts, SwipeListView swipeListView) {
		mLayoutInflater = LayoutInflater.from(mCtx);
		this.mRecentContacts = mRecentContacts;
		this.mContext = mCtx;
		this.mSwipeListView = swipeListView;
	}

	public void setRightWidth(int mRightWidth) {
		this.mRightWidth = mRightWidth;
	}

	@Override
	public int getCount() {
		if (mRecentContacts != null) {
			return mRecentContacts.size();
		} else {
			return 0;
		}
	}

	@Override
	public RecentContact getItem(int position) {
		if (mRecentContacts != null) {
			return mRecentContacts.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = mLayoutInflater.inflate(R.layout.view_messagelist, null);
            viewholder.mItemLeft = (RelativeLayout) convertView.findViewById(R.id.item_left);
            viewholder.mItemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
            viewholder.mHeadset = (ImageView) convertView.findViewById(R.id.headset);
            viewholder.mTalk_name = (TextView) convertView.findViewById(R.id.talk_name);
            viewholder.mTalk_lastmsg = (TextView) convertView.findViewById(R.id.talk_lastmsg);
            viewholder.mTalk_lasttime = (TextView) convertView.findViewById(R.id.last_time);
            viewholder.mNew_msg_count = (TextView) convertView.findViewById(R.id.new_msg_count);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        final RecentContact msg = mRecentContacts.get(position);
        // -1 is MATCH_PARENT, so the panel fills the row height and takes the configured width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mRightWidth, -1);
        viewholder.mItemRight.setLayoutParams(lp);
        // The listener captures this row's contact, so a recycled row deletes the contact it
        // currently shows.
        viewholder.mItemRight.setOnClickListener(new OnDeletelistenter(msg));

        if (msg != null) {
            // The prefix is written back into the contact object, so on later binds the value no
            // longer starts with "/" and is not prefixed twice.
            if (msg.icon != null && msg.icon.startsWith("/")) {
                msg.icon = "file://" + msg.icon;//本地文件需要加上file://前缀
            }
            // If the load fails, the default user icon is shown.
            Glide.with(mContext).load(msg.icon).dontAnimate().error(R.drawable.def_user_icon).into(viewholder.mHeadset);

            viewholder.mTalk_name.setText(msg.contactName);
            viewholder.mTalk_lastmsg.setText(Ubb.toSummaryString(msg.lastMessage));
            // Type 1 contacts pass the time divided by 1000 to the service-message formatter, e.g.
            // 1500000000000 becomes 1500000000. Other types pass the raw value to the talk
            // formatter.
            if (msg.contactType == 1) {
                viewholder.mTalk_lasttime.setText(DateTimeUtil.getLastServiceMessageDate(msg.lastContactedTime / 1000L));
            } else {
                viewholder.mTalk_lasttime.setText(DateTimeUtil.getLastTalkMessageDate(msg.lastContactedTime));
            }
            if (msg.newMessageCount > 0) {
                viewholder.mNew_msg_count.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the text, e.g. 120 shows "99+" and 42 shows "42".
                String newCount = msg.newMessageCount > 99 ? "99+" : msg.newMessageCount + "";
                viewholder.mNew_msg_count.setText(newCount);
            } else {
                // Hidden explicitly so a recycled row does not keep a previous contact's badge.
                viewholder.mNew_msg_count.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
	class OnDeletelistenter implements View.OnClickListener {


		private RecentContact delContact;
		public OnDeletelistenter(RecentContact contact) {
			this.delContact = contact;
		}


		@Override
		public void onClick(View v) {
            // The delete runs asynchronously, and the unread total is refreshed only in its
            // completion callback.
            UserDbService.getCurrentUserInstance().deleteRecentContactAsync(delContact.contactType, delContact.contactId, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void aVoid) {
                    RecentMessageActivity.updateMessageNewCount();
                }
            });
			mSwipeListView.hiddenRight();
			// The in-memory list is updated right away, without waiting for the database. remove
			// finds the contact with equals and drops the first match.
			mRecentContacts.remove(delContact);
			notifyDataSetChanged();
		}
		

	}

	/**
	 * A plain cache of row views, filled once for each inflated row and stored as its tag.
	 */
	public static class Viewholder {
		public RelativeLayout  mItemLeft;
		public RelativeLayout  mItemRight;
		public ImageView mHeadset; 
		public TextView  mTalk_name;
		public TextView  mTalk_lastmsg;
		public TextView  mTalk_lasttime;
		public TextView  mNew_msg_count;
	}
}
