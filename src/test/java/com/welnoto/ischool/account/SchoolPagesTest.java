/*
 * Checks a person's home page, the school showcase, the safety and congestion feeds, member
 * management and the campus activities list, each test logging in through the base class's login
 * and opening one screen with Robolectric. Where a test needs extra data it edits the in-process
 * ApiServer state before opening the screen, and some read that state afterwards to confirm a
 * change reached it. Screens are checked by polling for text with waitFor; where a tap starts
 * another screen, the recorded intent is read from the application's shadow and only its target
 * class and extras are checked, without launching it.
 */
package com.welnoto.ischool.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.activity.ActivityAquareActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.SchoolActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.mvp.module.congestion_check.CongestionCheckActivity;
import com.welnoto.ischool.mvp.module.ischool.safeMoment.SafeMomentActivity;
import com.welnoto.ischool.mvp.module.membermanage.MemberManageActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.OSUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * A person's space, the school showcase and its feeds, and class members, against the stand-in.
 */
public class SchoolPagesTest extends StandInTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The intent is used as given, so callers build it with intent() to name the component.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }


    private static void waitFor(final Activity activity, final String text) {
        idleUntil(text, new Condition() {
            @Override
            public boolean holds() {
                // Searches the whole window from the decor view; the base class's idleUntil fails
                // the test after 10 s.
                return withText(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    private static Intent nextStarted() {
        // Read from the application's shadow, which consumes the oldest recorded start; null when
        // nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void personsSpaceShowsTheirProfileAndTopicsAndCountsTheVisit() throws Exception {
        // A topic by uid 202 is added before login so the home page for 202 finds it among that
        // person's topics.
        server.state.topics.add(new JSONObject().put("id", 9).put("author", 202).put("topicType", 4)
                .put("content", "春游照片").put("createTs", System.currentTimeMillis()));
        login(WANG, WANG_PASSWORD);
        MyHomePageActivity activity = open(MyHomePageActivity.class,
                intent(MyHomePageActivity.class).putExtra(MyHomePageActivity.EXTRA_DATA_UID, 202L));
        waitFor(activity, "李老师");
        waitFor(activity, "春游照片");
        // The single open counts as one visit, shown as 被浏览1次.
        waitFor(activity, "被浏览1次");
    }

    @Test
    public void schoolShowcaseOpensItsTiles() {
        login(WANG, WANG_PASSWORD);
        SchoolActivity activity = open(SchoolActivity.class, intent(SchoolActivity.class));
        waitFor(activity, "校园安全");
        activity.findViewById(R.id.imgbtn_news).performClick();
        // The tile starts its screen inside the click, so the intent is read without idling.
        Intent next = nextStarted();
        assertEquals(SafeMomentActivity.class.getName(), next.getComponent().getClassName());
        // The tile's command argument carries type 1, the same value the safety feed test opens
        // the feed with.
        assertEquals("1", ((CommandArgument) next.getSerializableExtra("command_argument")).getArg("type", ""));
    }

    @Test
    public void safetyFeedListsRecordsAndTurnsRemindersOff() {
        login(WANG, WANG_PASSWORD);
        SafeMomentActivity activity = open(SafeMomentActivity.class, intent(SafeMomentActivity.class)
                .putExtra("command_argument", new CommandArgument(Collections.singletonMap("type", "1"))));
        waitFor(activity, "刘小红 进校");
        waitFor(activity, "关闭提醒");
        activity.findViewById(R.id.titleview_right_parent).performClick();
        waitFor(activity, "开启提醒");
        // The server keeps the reminder switch per device id, so it is read under this device's
        // id.
        assertEquals("off", server.state.switchStatus.get(OSUtil.getDeviceId()));
    }

    @Test
    public void congestionCheckListsTheSchoolsActions() {
        login(WANG, WANG_PASSWORD);
        CongestionCheckActivity activity = open(CongestionCheckActivity.class, intent(CongestionCheckActivity.class));
        waitFor(activity, "校门口东侧车辆拥堵，已通知交警疏导");
        waitFor(activity, "放学时段校门口畅通");
    }

    @Test
    public void congestionCheckLoadsTheNextPageOfActions() throws Exception {
        // The seed's two actions and eleven more: a full first page of 12 and one on the next
        for (int i = 3; i <= 13; i++) {
            // sid 100 and an empty image follow the seed's fields; createTs is in seconds and each
            // entry is one minute older than the one before.
            server.state.congestionActions.put(new JSONObject().put("sid", 100).put("content", "第" + i + "次检测")
                    .put("image", "").put("createTs", System.currentTimeMillis() / 1000 - i * 60));
        }
        login(WANG, WANG_PASSWORD);
        final CongestionCheckActivity activity = open(CongestionCheckActivity.class, intent(CongestionCheckActivity.class));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitFor(activity, "校门口东侧车辆拥堵，已通知交警疏导");
        // The pull goes to the layout around the list, which pullUpAtTheEnd allows.
        pullUpAtTheEnd(list, (View) list.getParent());
        idleUntil("the 13th action", new Condition() {
            @Override
            public boolean holds() {
                // The RecyclerView lays out only rows near the visible area, so each poll scrolls
                // to the end before looking for the 13th entry.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return withText(list, "第13次检测") != null;
            }
        });
    }

    @Test
    public void headTeacherRemovesAMember() {
        login(WANG, WANG_PASSWORD);
        // The member screen is opened for group 1001, set as the last selected group for WANG.
        UserConfig.getCurrentUserInstance().setLastSelectedGroupId(1001);
        final MemberManageActivity activity = open(MemberManageActivity.class, intent(MemberManageActivity.class));
        waitFor(activity, "张小明爸爸");
        // The row is two levels above the name text; its remove button is found inside it.
        View row = (View) withText(activity.getWindow().getDecorView(), "张小明爸爸").getParent().getParent();
        row.findViewById(R.id.item_member_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the list without him", new Condition() {
            @Override
            public boolean holds() {
                return withText(activity.getWindow().getDecorView(), "张小明爸爸") == null;
            }
        });
        // One member remains after the removal, shown as 1人.
        assertEquals("1人", ((TextView) activity.findViewById(R.id.member_manage_act_num_value)).getText().toString());
    }

    @Test
    public void inactiveMemberIsInvited() {
        login(LI, LI_PASSWORD);
        // The LI account with group 1002 has a member who can be invited.
        UserConfig.getCurrentUserInstance().setLastSelectedGroupId(1002);
        MemberManageActivity activity = open(MemberManageActivity.class, intent(MemberManageActivity.class));
        waitFor(activity, "立即邀请");
        withText(activity.getWindow().getDecorView(), "立即邀请").performClick();
        awaitToast("发送邀请成功！");
    }

    @Test
    public void campusActivitiesListAndOpenTheirPages() {
        login(WANG, WANG_PASSWORD);
        ActivityAquareActivity activity = open(ActivityAquareActivity.class, intent(ActivityAquareActivity.class));
        waitFor(activity, "秋季运动会");
        // The join button starts a web view screen, checked by class name only.
        withText(activity.getWindow().getDecorView(), "立即参加").performClick();
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    }
}
