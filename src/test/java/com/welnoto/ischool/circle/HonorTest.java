/*
 * Drives the honor screens the way a user would, by starting activities, tapping views and passing
 * results back through the base class's next() and returnTo() pair, then checks what the server
 * recorded. Sending an honor needs a pupil from the contact list and an honor from the chooser,
 * and each must be returned to the send screen before the post goes out. Results are read from
 * lastTopic(), the newest topic on the server, or from the server's honor list. Server-side waits
 * use idleUntil with a condition, because every request finishes asynchronously.
 */
package com.welnoto.ischool.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChooseHonorActivity;
import com.welnoto.ischool.activity.ContactListActivity;
import com.welnoto.ischool.activity.CreateHonorActivity;
import com.welnoto.ischool.activity.HonorTemplateActivity;
import com.welnoto.ischool.activity.ManageHonorActivity;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.mvp.module.honor.HonorActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.home.SchoolManageActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.SendSchoolManageActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity;
import com.welnoto.ischool.util.DeployHelper;

import org.json.JSONObject;
import org.junit.Test;

/**
 * E1-E4: awarding an honor, the teacher's own honors, the moral-education feed, and a school-ethos
 * post naming the pupils recognised in its photo.
 */
public class HonorTest extends CircleScreenTest {

    @Test
    public void honorGoesToThePupilPicked() throws Exception {
        // The send screen opens the pupil picker by itself as it starts, so next() finds that
        // pending request without any tap.
        final SendHonorActivity send = start(SendHonorActivity.class, new Intent());
        ContactListActivity pupils = next(send, ContactListActivity.class);
        // awaitRow waits for the contact list to load from the server before the pupil's row is
        // tapped.
        click(awaitRow(pupils, R.id.item_contact_item, "张小明"));
        click(pupils, R.id.titleview_right_parent);
        returnTo(send, pupils);
        // Returning the pupil makes the send screen open the honor chooser on its own; no tap
        // comes before this next().
        final ChooseHonorActivity honors = next(send, ChooseHonorActivity.class);
        click(awaitRow(honors, R.id.root_layout, "乐于助人"));
        returnTo(send, honors);

        type(send, R.id.send_topic_edit, "主动整理图书角");
        click(send, R.id.titleview_right_parent);
        awaitFinish(send);
        JSONObject topic = lastTopic();
        // The topic must carry the chosen honor's id and an award value. Its content is the honor
        // caption followed by the typed text, separated by four spaces.
        assertEquals(1, topic.getLong("honorId"));
        assertEquals("301", topic.getString("award"));
        assertEquals("获得表扬\"乐于助人\"!    主动整理图书角", topic.getString("content"));
    }

    @Test
    public void textTypedBeforeTheHonorIsPickedIsSentOnceAfterIt() throws Exception {
        final SendHonorActivity send = start(SendHonorActivity.class, new Intent());
        ContactListActivity pupils = next(send, ContactListActivity.class);
        click(awaitRow(pupils, R.id.item_contact_item, "张小明"));
        click(pupils, R.id.titleview_right_parent);
        returnTo(send, pupils);
        ChooseHonorActivity later = next(send, ChooseHonorActivity.class);
        // Leaving the chooser with its back button returns no honor, so the send screen stays
        // without one until the honor image is tapped.
        click(later, R.id.titleview_left_parent);
        returnTo(send, later);

        type(send, R.id.send_topic_edit, "主动整理图书角");
        // The text is typed before any honor is picked; the assert below checks that the caption
        // is put in front of it exactly once.
        click(send, R.id.send_honor_img);
        ChooseHonorActivity honors = next(send, ChooseHonorActivity.class);
        click(awaitRow(honors, R.id.root_layout, "乐于助人"));
        returnTo(send, honors);
        click(send, R.id.titleview_right_parent);
        awaitFinish(send);
        assertEquals("获得表扬\"乐于助人\"!    主动整理图书角", lastTopic().getString("content"));
    }

    @Test
    public void ownHonorIsCreatedFromATemplateThenDeleted() throws Exception {
        // Honors are counted before and after instead of against a fixed number, so the test holds
        // whatever the server was seeded with.
        final int before = server.state.honors.size();
        CreateHonorActivity create = start(CreateHonorActivity.class, new Intent().putExtra(CreateHonorActivity.EXTRA_HONOR_TYPE, -1));
        click(create, R.id.honor_template);
        HonorTemplateActivity templates = next(create, HonorTemplateActivity.class);
        final RecyclerView grid = (RecyclerView) templates.findViewById(R.id.honor_recycler);
        // The template grid fills asynchronously. Calling frame() inside the condition lets the
        // RecyclerView lay out its rows, so getChildCount() can grow.
        idleUntil("the templates", new Condition() {
            @Override
            public boolean holds() {
                frame();
                return grid.getChildCount() > 0;
            }
        });
        click(grid.getChildAt(0).findViewById(R.id.root_layout));
        click(templates, R.id.titleview_right_parent);
        returnTo(create, templates);
        click(create, R.id.honor_category);
        // The category and the item are found by their visible text after the category list opens;
        // the assert below expects this pick to store category id 22.
        click(row(create, R.id.root_layout, "学习"));
        click(row(create, R.id.root_layout, "阅读之星"));

        type(create, R.id.honor_name, "爱劳动的人");
        // The five-character name is over the limit, so the server's honor count must not change;
        // the shorter name then goes through.
        click(create, R.id.btn_ok);
        assertEquals("a name over 4 characters is refused", before, server.state.honors.size());
        type(create, R.id.honor_name, "爱劳动");
        click(create, R.id.btn_ok);
        idleUntil("the new honor", new Condition() {
            @Override
            public boolean holds() {
                return server.state.honors.size() == before + 1;
            }
        });
        // The new honor is appended, so it sits at the index equal to the old size.
        JSONObject honor = server.state.honors.get(before);
        assertEquals("爱劳动", honor.getString("name"));
        assertEquals(22, honor.getInt("categoryId"));
        // Owner 201 is the logged-in user's uid, the same value AppServiceTest reads after login.
        assertEquals(201, honor.getLong("owner"));
        assertEquals(1, honor.getInt("templateId"));

        ManageHonorActivity manage = start(ManageHonorActivity.class, new Intent());
        click(awaitRow(manage, R.id.root_layout, "爱劳动").findViewById(R.id.delete_flag));
        // The delete flag opens a confirmation dialog, and the button with the negative id is the
        // one that confirms the deletion here.
        tap(R.id.alert_btn_neg);
        idleUntil("the deletion", new Condition() {
            @Override
            public boolean holds() {
                return server.state.honors.size() == before;
            }
        });
    }

    @Test
    public void moralFeedListsHonorsOnlyAndOpensTheStatistics() throws Exception {
        // Two topics of the same type are posted straight through the API: a plain one, and one
        // with an honor id and award. Only the second may appear in the feed.
        post(4, "班圈日常", 0, "");
        post(4, "获得表扬\"诚实守信\"!", 2, "302");
        HonorActivity feed = start(HonorActivity.class, new Intent());
        awaitRow(feed, R.id.circle_item_layout, "获得表扬\"诚实守信\"!");
        // row() returns null when no visible view shows the text, so this checks that the plain
        // post was filtered out once the honor row had appeared.
        assertNull(row(feed, R.id.circle_item_layout, "班圈日常"));
        click(feed, R.id.titleview_right_parent_to_h5);
        Intent web = shadowOf(feed).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The statistics URL is built from the current API base, so the expected string follows
        // DeployHelper rather than a fixed host.
        assertEquals(DeployHelper.getAPI() + "/webview/webview_login/moralEducation/index/moralEducation?page=list",
                web.getStringExtra(WebViewActivity.WEBVIEW_URL));
    }

    @Test
    public void schoolEthosPostNamesThePupilRecognisedInThePhoto() throws Exception {
        SchoolManageActivity ethos = start(SchoolManageActivity.class, new Intent());
        // The test waits until AppService reports a non-empty face server address before it sends
        // a photo for recognition.
        idleUntil("the face server", new Condition() {
            @Override
            public boolean holds() {
                return !TextUtils.isEmpty(AppService.getInstance().getAddress());
            }
        });
        click(ethos, R.id.titleview_right_parent);
        final SendSchoolManageActivity send = next(ethos, SendSchoolManageActivity.class);
        // The send screen starts with a choice dialog; the album option leads to the photo picker
        // that pick() drives.
        choose("从相册选择");
        pick(send, photo("xiaoming.png", 0xFF3CA05A));
        // Recognition runs after the photo is picked, and the send screen opens the result screen
        // only when it finishes, so the test polls for that pending request.
        idleUntil("the recognition", new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(send).peekNextStartedActivityForResult() != null;
            }
        });
        RecognitionSuccessActivity recognised = next(send, RecognitionSuccessActivity.class);
        awaitRow(recognised, R.id.tv_name, "张小明");
        click(recognised, R.id.titleview_right_parent);
        returnTo(send, recognised);
        click(send, R.id.layout_honor);
        // The honor picker's screens are skipped: the request it started is answered directly with
        // result code 100 and the extras the send screen reads, honor id 3 and its caption.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, 100, new Intent()
                .putExtra("result_honor_id", 3L).putExtra("result_honor_content", "表扬:进步之星"));

        type(send, R.id.editText, "课间捡起走廊的纸屑");
        click(send, R.id.titleview_right_parent);
        awaitFinish(send);
        JSONObject topic = lastTopic();
        // The asserts expect type 55, a groups list of 100 instead of the class id 1001, the same
        // award value as when that pupil is picked from the contact list, the injected honor id,
        // and one image.
        assertEquals(55, topic.getInt("topicType"));
        assertEquals("[100]", topic.getJSONArray("groups").toString());
        assertEquals("301", topic.getString("award"));
        assertEquals(3, topic.getLong("honorId"));
        assertEquals(1, topic.getJSONObject("attach").getJSONArray("images").length());
    }
}
