/*
 * Drives score, attendance and question-and-answer screens under Robolectric: each test opens
 * activities from real intents, taps views and dialogs, and then checks what the screen shows and
 * what the in-process ApiServer recorded in server.state. Every test starts logged in through
 * setUp, with the group list fetched, synced into the user database and its first group marked as
 * last selected. Some tests prepare or read server data directly through AppService async calls,
 * which Reply turns into blocking calls on the main looper. The private helpers share one pattern:
 * act, run the main looper, then poll with idleUntil until a started intent, a dialog, a text or a
 * finishing activity appears.
 */
package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.welnoto.ischool.activity.ChildScoreActivity;
import com.welnoto.ischool.activity.MyQAActivity;
import com.welnoto.ischool.activity.QAAnswerActivity;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.QADetailActivity;
import com.welnoto.ischool.activity.QAForwardActivity;
import com.welnoto.ischool.activity.QAQuestionActivity;
import com.welnoto.ischool.activity.ScoreAddActivity;
import com.welnoto.ischool.activity.ScoreBaseInfoActivity;
import com.welnoto.ischool.activity.ScoreDetailsActivity;
import com.welnoto.ischool.activity.ScoreSendActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.DataSyncService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.CreateVoteResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.mvp.module.attendance.apply.AttendanceApplyActivity;
import com.welnoto.ischool.mvp.module.attendance.classlist.AttendanceClassListActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.manage.AttendanceManageActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.view.wheel.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scores, attendance and Q&A through their screens, as 王老师 in 三(1)班, against the stand-in.
 */
public class ScoreAttendQaTest extends StandInTest {

    @Before
    public void setUp() {
        loginToFirstGroup(WANG, WANG_PASSWORD);
    }

    /**
     * Logs in, then blocks on the group list reply; get() throws AssertionError if that request
     * failed, and an empty group list makes get(0) throw IndexOutOfBoundsException.
     */
    private static void loginToFirstGroup(String mobile, String password) {
        login(mobile, password);
        Reply<ApiDataResult<List<Group>>> groups = new Reply<>();
        AppService.getInstance().getGroupListAsync(groups);
        // as the login does: the groups into the database, the first one chosen
        DataSyncService.syncForFull(new ArrayList<Group>(), groups.get().data, true, UserDbService.getCurrentUserInstance(), -1);
        // The attendance test calls this again with the ZHOU account to switch user and current
        // group partway through.
        RuntimeConfig.getInstance().setLastSelectedGroup(groups.get().data.get(0));
    }

    @Test
    public void createAReportAndEnterItsScores() throws Exception {
        // The base-info screen collects name, full mark, date, subject and type through dialogs,
        // and its right title button starts the score-entry screen.
        ScoreBaseInfoActivity info = open(ScoreBaseInfoActivity.class, new Intent());
        tap(info, R.id.btn_exam_name);
        enter("期末考试");
        tap(info, R.id.btn_exam_full);
        enter("120");
        // The date dialog is accepted as it opens, so the report takes whatever date the picker
        // starts on.
        tap(info, R.id.btn_exam_date);
        ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(info, R.id.btn_exam_subject);
        // Subjects are list entries in a dialog, so pick climbs from the matching text to its
        // AdapterView row and clicks that.
        pick(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "语文");
        tap(info, R.id.btn_exam_type);
        pick(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "期末考试");
        tap(info, R.id.titleview_right_parent);

        // Robolectric only records started activities, so started(info) takes the recorded intent
        // and open() builds the real score screen from it.
        ScoreAddActivity add = open(ScoreAddActivity.class, started(info));
        // The score dialog is not up right after setup; waiting until the latest dialog shows
        // keeps enter() from typing into no dialog or a stale one.
        idleUntil("the first pupil's score asked for", new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("刘小红的语文成绩", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_name)).getText().toString());
        // Two entries for two pupils: the first goes to the pupil named in the dialog, stored
        // below under uid 302, the second under uid 301.
        enter("98.5");
        enter("87");
        // Leaving through the back title button is what saves and closes this screen, and closes()
        // waits for finish.
        tap(add, R.id.titleview_left_parent);
        closes(add);
        // The newest report is last in the server list, so this is the one just created.
        JSONObject report = server.state.reports.get(server.state.reports.size() - 1);
        assertEquals("期末考试", report.getString("name"));
        assertEquals(120, report.getInt("maxScore"));
        // Scores sit in the report JSON keyed by the pupil uid as a string; the 0.001 tolerance
        // compares the doubles.
        assertEquals(98.5, report.getJSONObject("scores").getDouble("302"), 0.001);
        assertEquals(87, report.getJSONObject("scores").getDouble("301"), 0.001);
    }

    @Test
    public void scoresOutsideTheReportsRangeAreRefused() throws Exception {
        ScoreBaseInfoActivity info = open(ScoreBaseInfoActivity.class, new Intent());
        tap(info, R.id.btn_exam_full);
        enter("1001");
        // A dialog still showing after submit means the value was refused; it is dismissed by hand
        // before the next tap.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(info, R.id.titleview_right_parent);
        // idle() runs whatever the tap posted before Robolectric is asked for a started intent;
        // null means the screen stayed.
        idle();
        assertNull("a report without name, date, subject and type", shadowOf(info).getNextStartedActivity());

        ScoreDetailsActivity details = open(ScoreDetailsActivity.class, new Intent().putExtra("extra_id", 5001L));
        View first = row(details, "张小明");
        // 101 is above this report's full mark of 100 (the score message test shows 92/100 for the
        // same report), the two negatives are below zero and a lone dot is no number, so each must
        // leave the dialog showing.
        for (String score : new String[]{"101", "-1", "-5", "."}) {
            tap(first, R.id.tv_score_modify);
            enter(score);
            assertTrue(score, ShadowDialog.getLatestDialog().isShowing());
        }
        // ShadowToast records every toast, so this passes if the message showed at any point
        // during the loop, not after one particular entry.
        awaitToast("请输入分数");
        // The server copy still holds the seeded 92 for uid 301, so no refused value was saved.
        assertEquals(92, report(5001).getJSONObject("scores").getDouble("301"), 0.001);
    }

    @Test
    public void theAnalysisLeavesOutAnAbsentPupilAndAveragesAThousand() throws Exception {
        // Edits the server data before the screen loads it: full mark 1000, uid 301 at 1000 and
        // uid 302's score removed, leaving one scored pupil.
        report(5001).put("maxScore", 1000).getJSONObject("scores").put("301", 1000).remove("302");
        ScoreDetailsActivity details = open(ScoreDetailsActivity.class, new Intent().putExtra("extra_id", 5001L));
        // With only the 1000 counted the average reads 1000.0; counting the absent pupil as zero
        // would give 500.0.
        shows(details, "1000.0");
        // The group_f_count label reads 0人, so the absent pupil is not counted there either.
        assertEquals("0人", ((TextView) details.findViewById(R.id.group_f_count)).getText().toString());
    }

    @Test
    public void fixAScoreAndSendItWithAComment() throws Exception {
        ScoreDetailsActivity details = open(ScoreDetailsActivity.class, new Intent().putExtra("extra_id", 5001L));
        View first = row(details, "张小明");
        tap(first, R.id.tv_score_modify);
        enter("81");
        // The new score reaches the server asynchronously, so the server copy is polled rather
        // than the screen.
        idleUntil("the new score saved", new Condition() {
            @Override
            public boolean holds() {
                // optDouble gives NaN when the score is missing, and NaN never equals 81, so the
                // check just keeps waiting.
                return report(5001).optJSONObject("scores").optDouble("301") == 81;
            }
        });

        // Looked up again after the save, so the click goes to the row the list shows now rather
        // than the earlier view.
        row(details, "张小明").findViewById(R.id.tv_score_send).performClick();
        ScoreSendActivity send = open(ScoreSendActivity.class, started(details));
        assertEquals("张小明", ((TextView) send.findViewById(R.id.tv_mass_accept)).getText().toString());
        final ViewGroup templates = send.findViewById(R.id.comment_template_layout);
        // The comment templates arrive after the screen opens; the first one is taken, and its
        // text is the comment asserted below.
        idleUntil("the comment templates", new Condition() {
            @Override
            public boolean holds() {
                return templates.getChildCount() > 0;
            }
        });
        templates.getChildAt(0).performClick();
        // This radio button is the choice the server records as sendType 3.
        tap(send, R.id.radioButton3);
        tap(send, R.id.titleview_right_parent);
        idleUntil("the score sent", new Condition() {
            @Override
            public boolean holds() {
                return !server.state.scoreMessages.isEmpty();
            }
        });
        // Only one message is sent in this test, so index 0 is it.
        JSONObject message = server.state.scoreMessages.get(0);
        assertEquals(301, message.getLong("uid"));
        assertEquals(3, message.getInt("sendType"));
        assertEquals("进步很大，继续保持！", message.getString("comment"));
    }

    @Test
    public void aPupilsScoreMessagesShowTheScoreAndComment() {
        Reply<ApiResult> sent = new Reply<>();
        // Sent through AppService directly; resultCode 0 is the same success value login checks.
        AppService.getInstance().sendStudentScoreAsync(5001, "301", 1, "继续加油", sent);
        assertEquals(0, sent.get().resultCode);

        ChildScoreActivity child = open(ChildScoreActivity.class,
                new Intent().putExtra("com.welnoto.ischool.activity.ChildScoreActivity.UID", 301L));
        shows(child, "第一单元测验（数学）");
        // shows() either returns true or fails on timeout, so the && simply chains two waits.
        assertTrue(shows(child, "92/100") && shows(child, "继续加油"));
    }

    /**
     * The class by day and my own attendance; the school's manager sees its teachers by day, and
     * each class from the class list.
     */
    @Test
    public void viewTheClassByDayAndMyOwnAttendance() {
        AttendanceManageActivity manage = open(AttendanceManageActivity.class, new Intent());
        // The detail entry is a nested list item; its list_item_content carries the click that
        // starts the day view.
        manage.findViewById(R.id.attendance_manage_detail).findViewById(R.id.list_item_content).performClick();
        AttendanceClassDetailActivity day = open(AttendanceClassDetailActivity.class, started(manage));
        shows(day, "07:41");
        // The left control changes the day shown, which the different time then confirms.
        tap(day, R.id.attendance_detail_left);
        shows(day, "07:38");
        // February 2025, and on the round day wheel (sized for this month) one up from 01: its last day, e.g. 31
        tap(day, R.id.titleview_right_parent);
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.new_year)).setCurrentItem(2025 - 1950);
        ((WheelView) wheels.findViewById(R.id.new_month)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.new_day)).setCurrentItem(-1);
        tap(wheels.getWindow().getDecorView(), R.id.set);
        // 2025 is no leap year, so February's last day is the 28th; this text appears only if the
        // day wheel was sized for February before wrapping.
        assertEquals("2025-02-28", ((TextView) day.findViewById(R.id.attendance_detail_center)).getText().toString());

        manage.findViewById(R.id.attendance_manage_mine).findViewById(R.id.list_item_content).performClick();
        AttendanceDetailActivity mine = open(AttendanceDetailActivity.class, started(manage));
        assertTrue(shows(mine, "07:20") && shows(mine, "17:40"));

        // Switching to the ZHOU account reruns login and group sync; the screens opened so far are
        // left alone and new ones are opened for the school view.
        loginToFirstGroup(ZHOU, ZHOU_PASSWORD);
        AttendanceManageActivity school = open(AttendanceManageActivity.class, new Intent());
        // This heading shows the manager's view, so the same detail entry now leads to teachers
        // rather than pupils.
        shows(school, "教师考勤明细");
        school.findViewById(R.id.attendance_manage_detail).findViewById(R.id.list_item_content).performClick();
        AttendanceClassDetailActivity teachers = open(AttendanceClassDetailActivity.class, started(school));
        assertTrue(shows(teachers, "王老师") && shows(teachers, "07:30"));
        school.findViewById(R.id.attendance_manage_class).findViewById(R.id.list_item_content).performClick();
        AttendanceClassListActivity classes = open(AttendanceClassListActivity.class, started(school));
        shows(classes, "三年级二班");
        withText(classes.getWindow().getDecorView(), "三年级二班").performClick();
        // started(classes) takes the intent from tapping the class, and the new detail screen
        // shows that class's time.
        shows(open(AttendanceClassDetailActivity.class, started(classes)), "07:35");
    }

    @Test
    public void applyForLeaveWithAReason() throws Exception {
        AttendanceApplyActivity apply = open(AttendanceApplyActivity.class, new Intent());
        // Submitting with no reason only shows a toast and does not close the screen.
        tap(apply, R.id.titleview_right_parent);
        awaitToast("请填写请假事由");

        ((EditText) apply.findViewById(R.id.attendance_apply_comment)).setText("带学生参加区里的比赛");
        // The sick choice is stored as type 2 below.
        tap(apply, R.id.attendance_apply_type_sick);
        tap(apply, R.id.titleview_right_parent);
        closes(apply);
        JSONObject leave = server.state.leaves.get(0);
        // uid 201 is the WANG account, the same uid recorded as answer sender and follower in the
        // Q&A tests.
        assertEquals(201, leave.getLong("uid"));
        assertEquals(2, leave.getInt("type"));
        // The form's default start and stop are stored 3600 apart.
        assertEquals(3600, leave.getLong("stop") - leave.getLong("start"));
    }

    @Test
    public void browseQuestionsByCategoryFollowOneAndFindItInMyQa() throws Exception {
        final QACommunityActivity community = open(QACommunityActivity.class, new Intent());
        String seeded = "孩子做数学题总是粗心，有什么好办法？";
        shows(community, seeded);
        tap(community, R.id.btn_sipnner_type);
        // The category selector opens a popup window, not a dialog, so the application's latest
        // popup content is searched for the entry.
        pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "家庭教育");
        // The other category has no questions, so the empty view becoming visible confirms the
        // list reloaded.
        idleUntil("the other category", new Condition() {
            @Override
            public boolean holds() {
                return community.findViewById(R.id.circle_score_emptyView).getVisibility() == View.VISIBLE;
            }
        });
        tap(community, R.id.btn_sipnner_type);
        pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "学习方法");
        shows(community, seeded);
        // The follow control sits in the same RecyclerView row as the seeded question.
        row(community, seeded).findViewById(R.id.tv_school_follow).performClick();
        idleUntil("the follow", new Condition() {
            @Override
            public boolean holds() {
                // Compared as JSON text, so followers must hold exactly the one uid 201.
                return question(7001).optJSONArray("followers").toString().equals("[201]");
            }
        });

        // The right title button starts the user's own Q&A screen.
        tap(community, R.id.titleview_right_parent);
        MyQAActivity mine = open(MyQAActivity.class, started(community));
        shows(mine, seeded);
    }

    @Test
    public void askFromTheMenuWithAPhoto() throws Exception {
        // The command argument carries groupId 1001, and the class label below is expected to read
        // 三(1)班 for it.
        CommandArgument arg = new CommandArgument(Collections.singletonMap("groupId", "1001"));
        QAQuestionActivity ask = open(QAQuestionActivity.class, new Intent().putExtra("command_argument", arg));
        final View classPicker = ask.findViewById(R.id.btn_choice_class);
        // The class picker becomes visible only after the screen has loaded, so the label is read
        // after that.
        idleUntil("the class picker", new Condition() {
            @Override
            public boolean holds() {
                return classPicker.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("三(1)班", ((TextView) ask.findViewById(R.id.tv_question_class)).getText().toString());
        ((EditText) ask.findViewById(R.id.question_edit)).setText("孩子写作业拖拉怎么办？");
        tap(ask, R.id.btn_choice_category);
        pick(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "家庭教育");
        // The photo tap starts the image picker; instead of running it, its result is fed back by
        // hand under request code 1004 with the picked item list in extra_result_items.
        tap(ask, R.id.btn_choice_photo);
        ImageItem photo = new ImageItem();
        photo.path = photo().getPath();
        ArrayList<ImageItem> photos = new ArrayList<>(Collections.singletonList(photo));
        shadowOf(ask).receiveResult(started(ask), 1004, new Intent().putExtra("extra_result_items", photos));
        tap(ask, R.id.titleview_right_parent);

        // The seed holds one question, so a size of two means the new one arrived, at index 1.
        idleUntil("the question asked", new Condition() {
            @Override
            public boolean holds() {
                return server.state.questions.size() == 2;
            }
        });
        JSONObject asked = server.state.questions.get(1);
        // groupIds is the chosen class plus -1 after a comma, the same form createQuestionAsync is
        // given in the answer test.
        assertEquals("1001,-1", asked.getString("groupIds"));
        // The picked 家庭教育 category is stored as categoryId 2.
        assertEquals(2, asked.getInt("categoryId"));
        assertEquals(1, asked.getJSONArray("attachs").length());
    }

    @Test
    public void answerAQuestionThenDeleteMyOwn() throws Exception {
        QADetailActivity detail = open(QADetailActivity.class, new Intent().putExtra("qa_question_id", 7001L));
        shows(detail, "孩子做数学题总是粗心，有什么好办法？");
        // R.id.button starts the answer screen for a question by someone else.
        tap(detail, R.id.button);
        QAAnswerActivity answer = open(QAAnswerActivity.class, started(detail));
        ((EditText) answer.findViewById(R.id.answer_edit)).setText("做完后让孩子自己检查一遍");
        tap(answer, R.id.titleview_right_parent);
        // The detail screen is still running and shows the new answer once the answer screen has
        // submitted it.
        shows(detail, "做完后让孩子自己检查一遍");
        assertEquals(201, question(7001).getJSONArray("answers").getJSONObject(0).getLong("sender"));

        Reply<ApiDataResult<CreateVoteResult>> asked = new Reply<>();
        // A question by the current user is created through the API, so the detail screen opens
        // one the user owns; its id comes from the reply.
        AppService.getInstance().createQuestionAsync("1001,-1", "寒假怎样安排学习？", null, 1, asked);
        final long mine = asked.get().data.id;
        final QADetailActivity own = open(QADetailActivity.class, new Intent().putExtra("qa_question_id", mine));
        shows(own, "寒假怎样安排学习？");
        tap(own, R.id.button);
        idle();
        // Tapping answer on one's own question starts nothing.
        assertNull("no answering one's own question", shadowOf(own).getNextStartedActivity());
        tap(own, R.id.tv_school_other);
        // The more control lists actions; choosing 删除 brings up a confirm dialog whose
        // alert_btn_pos accepts.
        pick(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
        idleUntil("the question deleted", new Condition() {
            @Override
            public boolean holds() {
                // Both must hold: the server no longer has the id and the screen is finishing.
                return question(mine) == null && own.isFinishing();
            }
        });
    }

    @Test
    public void forwardAQuestionToTheOtherClass() throws Exception {
        Reply<ApiDataResult<Question>> question = new Reply<>();
        // The question is fetched through the API and passed whole as the intent's qa_question
        // extra.
        AppService.getInstance().getQuestionDetailsAsync(7001, question);
        QAForwardActivity forward = open(QAForwardActivity.class, new Intent().putExtra("qa_question", question.get().data));
        // Runs what the screen posted during setup before the class picker is tapped.
        idle();
        tap(forward, R.id.btn_choice_class);
        pick(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "三(2)班");
        ((EditText) forward.findViewById(R.id.question_edit)).setText("请各位家长看看");
        tap(forward, R.id.titleview_right_parent);
        closes(forward);
        JSONObject topic = server.state.topics.get(server.state.topics.size() - 1);
        // The topic goes only to class id 1002, the class picked as 三(2)班.
        assertEquals(new JSONArray().put(1002).toString(), topic.getJSONArray("groups").toString());
        // The content is the typed note, a newline, then the question text.
        assertEquals("请各位家长看看\n孩子做数学题总是粗心，有什么好办法？", topic.getString("content"));
        // JSONArray.isNull is true for a missing index as well as a null one, so false means a
        // first forwarder entry was recorded.
        assertFalse(question(7001).getJSONArray("forwarders").isNull(0));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass points the intent at the class, including intents taken from started(); setup()
        // drives the activity through create, start and resume to visible so its views exist.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Taps the view and lets the tap settle (ButterKnife takes no second tap before that).
     */
    private static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    private static void tap(View root, int id) {
        // The idle after each click runs what the click posted, so the next step sees its effect.
        root.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen that the activity starts next.
     */
    private static Intent started(final Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a one-element array keeps the
        // one the poll found.
        final Intent[] next = new Intent[1];
        idleUntil("a screen started", new Condition() {
            @Override
            public boolean holds() {
                return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    /**
     * Waits until the screen closes, its work done.
     */
    private static void closes(final Activity activity) {
        // The class name only labels the timeout failure.
        idleUntil(activity.getLocalClassName() + " closed", new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Types into the edit dialog on top and confirms.
     */
    private static void enter(String text) {
        // Takes whatever dialog was created last, so the caller must have just opened the edit
        // dialog with et_dialog_score and btn_dialog_submit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_score)).setText(text);
        tap(dialog.getWindow().getDecorView(), R.id.btn_dialog_submit);
    }

    /**
     * Taps the list entry that shows the text.
     */
    private static void pick(View root, String text) {
        // The text must be present after this idle, since withText returns null otherwise and the
        // climb below fails.
        idle();
        View item = withText(root, text);
        // performItemClick needs the row that is a direct child of the AdapterView and its
        // position, so the climb starts at the text view and stops there.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }


    /**
     * Waits until the screen shows the text.
     */
    private static boolean shows(final Activity activity, final String text) {
        // Returns true only so calls can be joined with &&; a missing text fails inside idleUntil
        // after 10 s instead of returning false.
        idleUntil(text, new Condition() {
            @Override
            public boolean holds() {
                return withText(activity.getWindow().getDecorView(), text) != null;
            }
        });
        return true;
    }

    /**
     * The list row that shows the text.
     */
    private static View row(Activity activity, String text) {
        shows(activity, text);
        View view = withText(activity.getWindow().getDecorView(), text);
        // Climbs to the child directly under the RecyclerView, the whole row, so controls beside
        // the text can be found in it.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Linear scan of server.state.reports by id; null when no report has that id.
     */
    private JSONObject report(long id) {
        for (JSONObject report : server.state.reports) {
            if (report.optLong("id") == id) {
                return report;
            }
        }
        return null;
    }

    /**
     * A null result is how the delete test tells the question is gone.
     */
    private JSONObject question(long id) {
        for (JSONObject question : server.state.questions) {
            if (question.optLong("id") == id) {
                return question;
            }
        }
        return null;
    }

    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 by 48 PNG written into the app cache, so the question has a real file to
            // attach.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
