/*
 * Drives the class circle's screens end to end with the helpers of CircleScreenTest. A test signs
 * in, or keeps the account it starts with, seeds topics with post, opens a screen with start, and
 * taps and types on its views. It then checks both the views and the test server's records through
 * topic, lastTopic and server.state. Any step that waits on a request goes through idleUntil with
 * a Condition, and assertions that need the request done come after that wait. Wang is expected
 * under uid 201 throughout.
 */
package com.welnoto.ischool.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.activity.SelectGroupListActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.SignInListActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity;
import com.welnoto.ischool.mvp.module.signed.SignedActivity;
import com.welnoto.ischool.standin.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * C1-C4: the class circle's feed, a topic's detail, posting, and the daily check-in.
 */
public class ClassCircleTest extends CircleScreenTest {

    /**
     * Li posts first and Wang second, so the feed is opened as Wang. Li's row must hide
     * circle_item_other, the control that leads to the delete menu on Wang's own row.
     */
    @Test
    public void feedLikesAnotherTeachersTopicAndDeletesOnlyMine() throws Exception {
        login(LI, LI_PASSWORD);
        long theirs = post(4, "李老师的班圈", 0, "");
        login(WANG, WANG_PASSWORD);
        // Declared final because the deletion Condition below reads it from an anonymous class.
        final long mine = post(4, "王老师的班圈", 0, "");
        NewCircleBaseActivity feed = start(NewCircleBaseActivity.class, new Intent());
        View their = awaitRow(feed, R.id.circle_item_layout, "李老师的班圈");
        assertEquals(View.GONE, their.findViewById(R.id.circle_item_other).getVisibility());

        // Kept final for the same reason; both like Conditions read the count straight from this
        // view.
        final TextView likes = (TextView) their.findViewById(R.id.circle_item_like_num);
        click(their.findViewById(R.id.circle_item_like));
        idleUntil("the like", new Condition() {
            @Override
            public boolean holds() {
                // contentEquals compares against any CharSequence, so the check holds whether
                // getText returns a String or styled text.
                return "1".contentEquals(likes.getText());
            }
        });
        // The like must also reach the server: the topic's praises array has to hold Wang's uid
        // 201.
        assertTrue(State.contains(topic(theirs).getJSONArray("praises"), 201));
        // A second tap on the same control withdraws the like. The count goes back to 0 and
        // praises is left empty.
        click(their.findViewById(R.id.circle_item_like));
        idleUntil("the like withdrawn", new Condition() {
            @Override
            public boolean holds() {
                return "0".contentEquals(likes.getText());
            }
        });
        assertEquals(0, topic(theirs).getJSONArray("praises").length());

        // On Wang's own row the same control leads to a menu item 删除 and then to a confirmation,
        // whose positive button does the delete.
        click(row(feed, R.id.circle_item_layout, "王老师的班圈").findViewById(R.id.circle_item_other));
        choose("删除");
        tap(R.id.alert_btn_pos);
        idleUntil("the deletion", new Condition() {
            @Override
            public boolean holds() {
                // The server must have dropped the topic and the feed must have lost its row, so
                // the wait does not end on the request alone.
                return topic(mine) == null && row(feed, R.id.circle_item_layout, "王老师的班圈") == null;
            }
        });
    }

    @Test
    public void feedCutsALongTopicWithALinkPastTheCut() throws Exception {
        // The sentence is 14 characters, so ten of them make 140; the link markup only starts
        // after that.
        String sentence = "明天春游，八点到校门口集合。";
        post(4, sentence.repeat(10) + "请带好水[uri=http://a.example]链接[/uri]。", 0, "");
        NewCircleBaseActivity feed = start(NewCircleBaseActivity.class, new Intent());
        // The row is expected to read the first 140 characters followed by "...", so the link past
        // the cut is not shown.
        awaitRow(feed, R.id.circle_item_layout, sentence.repeat(10) + "...");
    }

    /**
     * The comment row shows the class nickname stored in groupsIdentity, while the signed-in
     * account keeps its own userName.
     */
    @Test
    public void detailTakesACommentWithAPhoto() throws Exception {
        // signed in with a nickname in the class
        server.state.users.get(201L).put("groupsIdentity", "[1001:1]班主任王老师");
        login(WANG, WANG_PASSWORD);
        long id = post(4, "春游合影", 0, "");
        // The detail screen takes the topic from these two extras; type 4 matches the type the
        // topic was posted with.
        CircleDetailActivity detail = start(CircleDetailActivity.class, new Intent()
                .putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", id)
                .putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 4));
        awaitRow(detail, R.id.circle_item_content_text, "春游合影");
        click(detail, R.id.image_chooser);
        choose("从相册选择");
        pick(detail, photo("outing.png", Color.GREEN));
        // Tapping the short comment bar brings up the full input, and the text is typed there.
        click(detail, R.id.circle_detail_comment);
        type(detail, R.id.circle_detail_comment_full, "拍得真好");
        click(detail, R.id.circle_detail_btn_send);
        View row = awaitRow(detail, R.id.item_comment_layout, "拍得真好");
        // The name on the comment comes from the class identity set above, not from the account's
        // userName, which the next line checks.
        assertEquals("班主任王老师", ((TextView) row.findViewById(R.id.item_comment_name)).getText().toString());
        assertEquals("王老师", AppService.getInstance().getCurrentUser().userName);
        JSONObject comment = topic(id).getJSONArray("comments").getJSONObject(0);
        assertEquals("拍得真好", comment.getString("content"));
        // The photo picked before sending travels with the comment as its single image attachment.
        assertEquals(1, comment.getJSONObject("attach").getJSONArray("images").length());
    }

    /**
     * There is no login here, so the topic is posted as the account the test starts with. After
     * 三(2)班 is ticked, the label reads 多个班级 and the topic goes to groups 1001 and 1002, so one
     * class is already chosen when the list opens.
     */
    @Test
    public void topicWithAPhotoGoesToTheClassesChosen() throws Exception {
        SendCircleActivity send = start(SendCircleActivity.class, new Intent());
        type(send, R.id.send_topic_edit, "春游合影");
        click(send, R.id.send_topic_pics);
        choose("从相册选择");
        pick(send, photo("outing.png", Color.GREEN));

        click(send, R.id.send_topic_class);
        SelectGroupListActivity classes = next(send, SelectGroupListActivity.class);
        click(awaitRow(classes, R.id.item_group_item, "三(2)班"));
        click(classes, R.id.titleview_right_parent);
        // The send screen learns the chosen classes only from this return, and the label check
        // below depends on it.
        returnTo(send, classes);
        assertEquals("多个班级", ((TextView) send.findViewById(R.id.select_group)).getText().toString());

        click(send, R.id.titleview_right_parent);
        // Sending closes the screen, and the topic is read from the server only after that.
        awaitFinish(send);
        JSONObject topic = lastTopic();
        assertEquals("春游合影", topic.getString("content"));
        assertEquals("[1001,1002]", topic.getJSONArray("groups").toString());
        JSONArray images = topic.getJSONObject("attach").getJSONArray("images");
        // The image record carries the picked picture's size, and 40 is the width expected for the
        // photo made above.
        assertEquals(40, images.getJSONObject(0).getInt("width"));
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
    }

    /**
     * The first check-in succeeds and adds a 今日签到，第1天 row. A second one on the same day is
     * answered with 今日已签到, and the ranking then lists two users.
     */
    @Test
    public void checkInOnceADayThenSeeTheRanking() throws Exception {
        final SignedActivity signed = start(SignedActivity.class, new Intent());
        click(signed, R.id.titleview_right_parent);
        // answer is taken once and read again after the second tap, so the test relies on the same
        // dialog view showing the second reply.
        final TextView answer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_return);
        idleUntil("the check-in", new Condition() {
            @Override
            public boolean holds() {
                return "今日签到成功".contentEquals(answer.getText())
                        && row(signed, R.id.circle_item_layout, "今日签到，第1天") != null;
            }
        });
        // The server keys check-ins by uid and stores each day in LocalDate's ISO form,
        // year-month-day.
        assertTrue(server.state.checkIns.get(201L).contains(LocalDate.now().toString()));
        tap(R.id.dialog_exit);
        click(signed, R.id.titleview_right_parent);
        idleUntil("the second check-in", new Condition() {
            @Override
            public boolean holds() {
                return "今日已签到".contentEquals(answer.getText());
            }
        });

        tap(R.id.dialog_rank);
        // Robolectric records the rank screen's intent instead of launching it, so the test builds
        // SignInListActivity from that intent.
        SignInListActivity ranking = start(SignInListActivity.class, shadowOf(signed).getNextStartedActivity());
        final RecyclerView list = (RecyclerView) ranking.findViewById(R.id.sign_in_recycler);
        idleUntil("the ranking", new Condition() {
            @Override
            public boolean holds() {
                // getChildCount counts only rows attached by a layout pass, so frame is called
                // before each count.
                frame();
                return list.getChildCount() == 2;
            }
        });
        // The top row is the server's 张小明 with 4 days, ahead of the account that has just checked
        // in for its first day.
        assertEquals("张小明", ((TextView) list.getChildAt(0).findViewById(R.id.item_sign_name)).getText().toString());
        assertEquals("4", ((TextView) list.getChildAt(0).findViewById(R.id.item_sign_num)).getText().toString());
    }
}
