/*
 * Sends a notice and a homework item from their screens, then checks the topic the server stored.
 * The notice path waits for the send screen to show its class, opens the person selector, and
 * answers the selector's pupil-list request directly with a name and a uid, then returns the
 * selection to the send screen. The homework path writes the last-used subject into the user
 * config before the screen starts, so the screen comes up in that subject.
 */
package com.welnoto.ischool.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ContactListActivity;
import com.welnoto.ischool.activity.SelectNoticePersonActivity;
import com.welnoto.ischool.activity.SendHomeworkActivity;
import com.welnoto.ischool.activity.SendNoticeActivity;
import com.welnoto.ischool.config.UserConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * D1, D2: a notice to chosen pupils' families, homework by subject.
 */
public class NoticeHomeworkTest extends CircleScreenTest {

    @Test
    public void noticeGoesToThePupilsChosen() throws Exception {
        SendNoticeActivity send = start(SendNoticeActivity.class, new Intent());
        final TextView classes = (TextView) send.findViewById(R.id.select_group);
        // The class label fills in asynchronously, and waiting for it keeps the taps that follow
        // from running before the screen has its classes.
        idleUntil("the classes", new Condition() {
            @Override
            public boolean holds() {
                return "三年级一班".contentEquals(classes.getText());
            }
        });
        click(send, R.id.send_notice_person);
        SelectNoticePersonActivity persons = next(send, SelectNoticePersonActivity.class);
        click(row(persons, R.id.item_contact, "三年级一班").findViewById(R.id.list_item_content));
        ShadowActivity.IntentForResult pupils = shadowOf(persons).getNextStartedActivityForResult();
        assertEquals(ContactListActivity.class.getName(), pupils.intent.getComponent().getClassName());
        // The pupil list is never opened. Its result is supplied directly: code 100, the display
        // text under child_data, and the picked uids under map as an ArrayList of Long.
        shadowOf(persons).receiveResult(pupils.intent, 100, new Intent().putExtra("child_data", "刘小红")
                .putExtra("map", new ArrayList<>(Collections.singletonList(302L))));
        click(persons, R.id.titleview_right_parent);
        returnTo(send, persons);
        assertEquals("刘小红", ((TextView) send.findViewById(R.id.send_notice_person_back)).getText().toString());

        type(send, R.id.send_topic_edit, "明天上午开家长会");
        click(send, R.id.titleview_right_parent);
        awaitFinish(send);
        JSONObject notice = lastTopic();
        assertEquals(1, notice.getInt("topicType"));
        assertEquals("明天上午开家长会", notice.getString("content"));
        // Receivers map each class id to the uids picked in it, here class 1001 to uid 302.
        assertEquals("{\"1001\":[302]}", notice.getJSONObject("receivers").toString());
    }

    @Test
    public void homeworkIsSetInTheSubjectUsedLast() throws Exception {
        // This has to be set before start(), because the screen takes the subject as it is created
        // and shows it in the title with the homework suffix.
        UserConfig.getCurrentUserInstance().setLastHomework("数学");
        SendHomeworkActivity send = start(SendHomeworkActivity.class, new Intent());
        final TextView title = (TextView) send.findViewById(R.id.titleview_center_text);
        idleUntil("the subjects", new Condition() {
            @Override
            public boolean holds() {
                return "数学作业".contentEquals(title.getText());
            }
        });
        type(send, R.id.send_topic_edit, "练习册第12页");
        click(send, R.id.titleview_right_parent);
        awaitFinish(send);
        JSONObject homework = lastTopic();
        assertEquals(2, homework.getInt("topicType"));
        // The asserts expect subject id 2 for that subject, and the homework goes to the selected
        // class 1001.
        assertEquals(2, homework.getInt("subject"));
        assertEquals("[1001]", homework.getJSONArray("groups").toString());
    }
}
