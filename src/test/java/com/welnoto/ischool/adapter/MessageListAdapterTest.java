/*
 * Builds the recent-conversation adapter over four contacts and checks each row's time label and
 * unread badge. A time today shows as hours and minutes, yesterday shows the yesterday label, and
 * an older time shows a full date. An unread count of 150 reads 99+, and zero hides the badge.
 */
package com.welnoto.ischool.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.im.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The recent conversations' rows: when the last message came, by day, and the unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListAdapterTest {

    @Test
    public void rowShowsTheLastTimeByDayAndCapsTheUnreadCount() {
        // 00:01 today keeps every today-row inside the current calendar day. Seconds and
        // milliseconds are left unchanged, and the hours-and-minutes label does not show them.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar longAgo = (Calendar) today.clone();
        // Only the date changes here, so the time stays 00:01 on a fixed old day, which must
        // appear as a full year-month-day date.
        longAgo.set(2019, Calendar.MARCH, 8);
        List<RecentContact> contacts = new ArrayList<>();
        contacts.add(contact(0, today.getTimeInMillis(), 42));
        // 150 unread must display as 99+ while 42 displays as it is, and this row's contact type 1
        // changes neither the time nor the cap.
        contacts.add(contact(1, today.getTimeInMillis(), 150));
        contacts.add(contact(0, yesterday.getTimeInMillis(), 0));
        contacts.add(contact(0, longAgo.getTimeInMillis(), 0));
        MessageListAdapter adapter = new MessageListAdapter(RuntimeEnvironment.getApplication(), contacts, null);

        String[][] shown = {{"00:01", "42"}, {"00:01", "99+"}, {"昨天", null}, {"2019-03-08", null}};
        for (int i = 0; i < shown.length; i++) {
            // A null convertView makes the adapter inflate every row fresh.
            View row = adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()));
            assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.last_time)).getText().toString());
            TextView count = (TextView) row.findViewById(R.id.new_msg_count);
            if (shown[i][1] == null) {
                assertEquals(View.GONE, count.getVisibility());
            } else {
                assertEquals(shown[i][1], count.getText().toString());
            }
        }
    }

    private static RecentContact contact(int type, long time, int unread) {
        RecentContact contact = new RecentContact();
        contact.contactType = type;
        contact.contactName = "李老师";
        contact.lastMessage = "好的";
        contact.lastContactedTime = time;
        contact.newMessageCount = unread;
        return contact;
    }
}
