/*
 * Fills a per-row container with a time label when a chat message starts a new time group, judged
 * by the gap to the message before it.
 */
package com.welnoto.ischool.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.im.model.ChatMessage;

import java.util.List;

/**
 * 聊天列表的时间气泡：第一条消息和与上一条相隔超过5分钟的消息上面显示时间
 */
public class ChatTimeHelper {
    /**
     * In seconds, matching ts, which is multiplied by 1000 only for formatting.
     */
    private static final long BUBBLE_INTERVAL = 5 * 60;

    public static void getTimeBubble(List<ChatMessage> messages, LayoutInflater inflater, int position, LinearLayout timeBubble) {
        // Cleared first so a reused container never holds more than one label.
        timeBubble.removeAllViews();
        long ts = messages.get(position).ts;
        // Example: previous ts 1000 and current 1299 gives a gap of 299 < 300, so the label is
        // hidden; 1300 shows it. Position 0 always shows.
        if (position > 0 && ts - messages.get(position - 1).ts < BUBBLE_INTERVAL) {
            timeBubble.setVisibility(View.GONE);
            return;
        }
        TextView time = (TextView) inflater.inflate(R.layout.view_chat_time_bubble, timeBubble, false);
        time.setText(Convert.toTime(ts * 1000L));
        timeBubble.addView(time);
        timeBubble.setVisibility(View.VISIBLE);
    }
}
