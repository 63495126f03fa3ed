/*
 * Runs the interactive-class and micro-course screens against the test server and checks both what
 * they show and the JSON in server.state.interactive. setUp signs each test in as Wang and
 * registers a Recorder on the default EventBus. The Recorder keeps the class-stream messages, so
 * the replay tests can check their order and content. tearDown unregisters it and destroys any
 * ReplayModule that startReplay made. Screens are opened through open with a CommandArgument in
 * the intent. Tests wait with idleUntil on conditions such as idleUntilShown, which searches the
 * whole window for a TextView with exactly the given text.
 */
package com.welnoto.ischool.interactive;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.activity.CampusWeClassActivity;
import com.welnoto.ischool.activity.InteractiveClassActivity;
import com.welnoto.ischool.activity.InteractiveClassActivityForTV;
import com.welnoto.ischool.activity.WeiKeDetialActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.Handwriting64MessageEvent;
import com.welnoto.ischool.interactive.model.message.MessageEvent;
import com.welnoto.ischool.interactive.model.message.RedpackMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideMessageEvent;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.module.RedpackDialog;
import com.welnoto.ischool.interactive.module.ReplayModule;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.start.Start;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Interactive classes and micro-courses against the stand-in: a live class with chat, a red packet,
 * a classroom TV, micro-courses with praise and comments; the recorded stream's order, a replay
 * seek, a class made for a newer client, and the comment length rule.
 */
public class InteractiveClassTest extends StandInTest {
    /**
     * Set only by startReplay. tearDown destroys it so the module does not outlive its test.
     */
    private ReplayModule mReplay;
    /**
     * JUnit 4 makes a new test instance for each test method, so every test starts with an empty
     * recorder.
     */
    private final Recorder mRecorder = new Recorder();

    public static class Recorder {
        public final List<MessageEvent> events = new ArrayList<>();

        /**
         * Only what came from the class's stream.
         */
        @Subscribe
        public void onMessage(MessageEvent event) {
            if (event.sender == 0) {
                events.add(event);
            }
        }
    }

    @Before
    public void setUp() {
        login(WANG, WANG_PASSWORD);
        // Registered before any screen opens, so messages sent while a class loads are recorded
        // too.
        EventBus.getDefault().register(mRecorder);
    }

    @After
    public void tearDown() {
        // The default EventBus is a process-wide singleton, so a recorder left registered would
        // keep receiving events in later tests.
        EventBus.getDefault().unregister(mRecorder);
        if (mReplay != null) {
            mReplay.destroyModule();
        }
    }

    @Test
    public void attendALiveClassAndChat() throws Exception {
        // open returns the controller, and get gives the created activity already resumed and
        // focused.
        Activity activity = open(InteractiveClassActivity.class, "id", "c-live-1001").get();
        idleUntilShown(activity, "分数的初步认识（直播）");

        EditText input = (EditText) activity.findViewById(R.id.input_edittext);
        input.setText("四分之一是取其中一份吗？");
        // Sending through the editor action imitates the keyboard's send key rather than a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idleUntil("the line in the class's stream", new Condition() {
            @Override
            public boolean holds() {
                // The wait is on the server's stream for the course, so it ends only once the line
                // was actually sent.
                return message("c-live-1001", "四分之一是取其中一份吗？") != null;
            }
        });
        // The server stores the sender's account name with the line.
        assertEquals("王老师", message("c-live-1001", "四分之一是取其中一份吗？").getString("name"));
    }

    @Test
    public void grabARedPacketInClass() throws Exception {
        // red packets pop up only over a class screen in front
        Start.reportRunning(new ComponentName(RuntimeEnvironment.getApplication(), InteractiveClassActivity.class));
        Activity activity = open(InteractiveClassActivity.class, "id", "c-live-1001").get();
        idleUntilShown(activity, "分数的初步认识（直播）");

        // The packet arrives as a bus event rather than from the server. Its handler must show a
        // RedpackDialog at once, because the latest dialog is read on the next line without
        // waiting.
        EventBus.getDefault().post(new RedpackMessageEvent(-1, 0, 30000, 1, "/api_redpacket/grabRedpacket", 1));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RedpackDialog);
        // The first click on btn grabs the packet; after layout_open is shown, a second click on
        // the same button closes the dialog.
        dialog.findViewById(R.id.btn).performClick();
        idleUntil("the packet opened", new Condition() {
            @Override
            public boolean holds() {
                return dialog.findViewById(R.id.layout_open).getVisibility() == View.VISIBLE;
            }
        });
        // The amount shown is what the server's grab reply gave.
        assertEquals("5", ((TextView) dialog.findViewById(R.id.open_icon_count)).getText().toString());
        dialog.findViewById(R.id.btn).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * The one gift of packet 2 goes to the first to grab it; the next finds none left.
     */
    @Test
    public void aGiftGoesToTheFirstGrabber() throws Exception {
        // A plain activity is enough as host, because grab builds and shows the dialog directly.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // grab clicks immediately, so the wait below covers the server's reply.
        final RedpackDialog gift = grab(activity);
        idleUntil("the gift", new Condition() {
            @Override
            public boolean holds() {
                return gift.findViewById(R.id.layout_open).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("恭喜你抢到了一本《安徒生童话》", ((TextView) gift.findViewById(R.id.open_gift_prompt)).getText().toString());

        // Li grabs the same packet 2 after Wang has taken its only gift, so layout_no must appear.
        login(LI, LI_PASSWORD);
        final RedpackDialog none = grab(activity);
        idleUntil("no packet left", new Condition() {
            @Override
            public boolean holds() {
                return none.findViewById(R.id.layout_no).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void pairWithTheClassroomTV() throws Exception {
        Reply<ApiResult> bind = new Reply<>();
        // The TV code is bound to Wang first. classesThatCannotBeAttendedClose shows that without
        // a binding the TV screen closes with 请先扫码绑定电视.
        AppService.getInstance().bindTvAsync("TV3A01", bind);
        assertEquals(0, bind.get().resultCode);
        ActivityController<? extends Activity> tv = open(InteractiveClassActivityForTV.class, "uuid", "tv-3a01");
        idleUntilShown(tv.get(), "分数的初步认识（直播）");
        // The open TV screen shows up as one slave of the first TV record. This same JSONArray
        // object is polled below, so the test relies on the server removing the entry from it
        // rather than replacing the array.
        final JSONArray slaves = server.state.interactive.getJSONArray("tvs").getJSONObject(0).getJSONArray("slaves");
        assertEquals(1, slaves.length());

        // Driving the TV screen through pause, stop and destroy is what ends the pairing.
        tv.pause().stop().destroy();
        idleUntil("the pairing ended", new Condition() {
            @Override
            public boolean holds() {
                return slaves.length() == 0;
            }
        });
    }

    @Test
    public void watchAMicroCourseLikeAndComment() throws Exception {
        Activity list = open(CampusWeClassActivity.class, "id", "100").get();
        idleUntilShown(list, "三年级数学：认识分数");
        // findViewById returns the first item_body in the tree, which is the first course's row.
        list.findViewById(R.id.item_body).performClick();
        // Robolectric records the started intent instead of launching, so the detail screen is
        // built from it on the next line.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WeiKeDetialActivity.class.getName(), next.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(WeiKeDetialActivity.class, next).setup().get();
        // One praise exists before the tap, and the heart adds the second.
        idleUntilShown(detail, "1人赞过");
        detail.findViewById(R.id.redHeart).performClick();
        idleUntilShown(detail, "2人赞过");
        comment(detail, "分数讲得真好");
        // Index 0 is the course clicked in the list. It has one comment already, so a count of 2
        // means the new one arrived.
        final JSONObject course = server.state.interactive.getJSONArray("microCourses").getJSONObject(0);
        idleUntil("my comment", new Condition() {
            @Override
            public boolean holds() {
                return course.optJSONArray("comments").length() == 2;
            }
        });
        assertEquals("分数讲得真好", course.getJSONArray("comments").getJSONObject(1).getString("content"));
        // The new praise is appended after the existing one, at index 1.
        assertEquals(AppService.getInstance().getCurrentUser().uid, course.getJSONArray("praises").getLong(1));
    }

    @Test
    public void microCoursesLoadTheirSecondPage() throws Exception {
        JSONArray courses = server.state.interactive.getJSONArray("microCourses");
        // Nine copies of the course at index 2, with ids 4 to 12 and titles 第4课 to 第12课. The round
        // trip through toString makes each copy independent, so changing one copy's id does not
        // change the others.
        for (int i = 4; i <= 12; i++) {
            courses.put(new JSONObject(courses.getJSONObject(2).toString()).put("id", i).put("title", "第" + i + "课"));
        }
        Activity list = open(CampusWeClassActivity.class, "id", "100").get();
        idleUntilShown(list, "三年级数学：认识分数");
        final RecyclerView view = (RecyclerView) list.findViewById(R.id.course_recycler);
        // Pulling up at the end of the list asks for the next page, where 第12课 lives.
        pullUpAtTheEnd(view, view);
        idleUntil("the 12th course", new Condition() {
            @Override
            public boolean holds() {
                // Rows exist only while attached, so each poll scrolls to the current last item
                // before searching for the title.
                view.scrollToPosition(view.getAdapter().getItemCount() - 1);
                return shows(view, "第12课");
            }
        });
    }

    @Test
    public void aCommentOver140CharactersStaysUnsent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiKeDetialActivity.class).putExtra("extra_wkdi", 1L);
        Activity detail = Robolectric.buildActivity(WeiKeDetialActivity.class, intent).setup().get();
        // new char[141] is all '\0', so the replace yields 141 copies of 好, one over the 140
        // limit.
        String text = new String(new char[141]).replace('\0', '好');
        comment(detail, text);
        // a sent comment leaves the field empty
        assertEquals(text, ((EditText) detail.findViewById(R.id.commentText)).getText().toString());
    }

    /**
     * The recorded messages follow the sound's position: at 0:35 what was recorded up to then, and
     * nothing more while it is paused.
     */
    @Test
    public void recordedMessagesFollowThePlayer() throws Exception {
        // Registers the replay's sound so ShadowMediaPlayer can prepare it: 180000 ms long, ready
        // with no delay. Without it the player could not prepare this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/media/replay-1002.mp3"),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        ActivityController<InteractiveClassActivity> replay = open(InteractiveClassActivity.class, "id", "c-replay-1002");
        idleUntil("the first slide", new Condition() {
            @Override
            public boolean holds() {
                return !mRecorder.events.isEmpty();
            }
        });
        // Advancing the main looper by 35 s moves the player's position to 0:35.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(35));

        List<MessageEvent> events = mRecorder.events;
        // By 0:35 five messages are expected: slide, chat, handwriting, a second slide at index 3,
        // and chat.
        assertEquals(5, events.size());
        assertTrue(((SlideMessageEvent) events.get(0)).src.endsWith("/media/poem1.png"));
        assertEquals("先读第一首《静夜思》", ((ChatMessageEvent) events.get(1)).content);
        assertFalse(((Handwriting64MessageEvent) events.get(2)).image.isEmpty());
        // lastSlide finds the slide at index 3, the latest one by 0:35.
        assertEquals("/media/poem2.png", lastSlide());
        assertEquals("第二首《春晓》", ((ChatMessageEvent) events.get(4)).content);

        // Pausing and then letting 30 more seconds pass must add nothing, since the messages
        // follow the paused position.
        replay.get().findViewById(R.id.mediacontroller_play_pause).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(5, events.size());
        // The screen is destroyed here so its player does not run past the test.
        replay.pause().stop().destroy();
    }

    @Test
    public void seekShowsTheSlideOfThatMoment() throws Exception {
        // startReplay drives a ReplayModule without any screen, so the seek below reaches only the
        // module.
        startReplay();

        // Seeking to 35000 ms gives the slide of that moment, poem2, with its chat one before the
        // last recorded event.
        EventBus.getDefault().post(new SeekMessageEvent(~32768L, 32768L, 35000, 35000));
        assertEquals("/media/poem2.png", lastSlide());
        assertEquals("第二首《春晓》", ((ChatMessageEvent) mRecorder.events.get(mRecorder.events.size() - 2)).content);

        // Seeking back to 10000 ms goes back to poem1, so seeking backwards replaces the slide
        // too.
        EventBus.getDefault().post(new SeekMessageEvent(~32768L, 32768L, 10000, 10000));
        assertEquals("/media/poem1.png", lastSlide());
    }

    /**
     * A class made for a newer client, and a TV not bound to this account, close with a word why.
     */
    @Test
    public void classesThatCannotBeAttendedClose() throws Exception {
        Activity newer = open(InteractiveClassActivity.class, "id", "c-new-1003").get();
        idleUntilClosed(newer);
        // The reason is shown as a toast taken from a string resource.
        awaitToast(newer.getString(R.string.interactive_class_low_version));

        // This test makes no bindTvAsync call before opening the TV screen.
        idleUntilClosed(open(InteractiveClassActivityForTV.class, "uuid", "tv-3a01").get());
        awaitToast("请先扫码绑定电视");
    }

    /**
     * A class screen opened by its route with one argument, with window focus, on which it loads.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls, String key, String value) {
        CommandArgument arg = new CommandArgument(Collections.singletonMap(key, value));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("command_argument", arg);
        // setup runs the activity up to resumed and visible. The controller is returned so callers
        // can finish the lifecycle later with pause, stop and destroy.
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
    }

    private static RedpackDialog grab(Activity activity) {
        // Packet 2 is the one with a single gift, and the dialog posts the grab to the given path.
        RedpackDialog dialog = new RedpackDialog(activity, 2, "/api_redpacket/grabRedpacket");
        dialog.show();
        dialog.findViewById(R.id.btn).performClick();
        return dialog;
    }

    private static void comment(Activity detail, String text) {
        EditText comment = (EditText) detail.findViewById(R.id.commentText);
        comment.setText(text);
        // Both the key-down and key-up events are sent, so a listener acting on either one sends
        // the comment.
        comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private JSONObject message(String course, String content) {
        try {
            JSONArray courses = server.state.interactive.getJSONArray("courses");
            for (int i = 0; i < courses.length(); i++) {
                JSONArray stream = courses.getJSONObject(i).optJSONArray("stream");
                // The id test sits in the loop condition, so the inner loop runs zero times for
                // any other course or for a course without a stream.
                for (int j = 0; courses.getJSONObject(i).getString("id").equals(course) && stream != null && j < stream.length(); j++) {
                    if (content.equals(stream.getJSONObject(j).optString("content"))) {
                        return stream.getJSONObject(j);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            // message is called from Condition.holds, whose overrides here declare no checked
            // exceptions, so JSON errors are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private static void idleUntilClosed(final Activity activity) {
        idleUntil("the screen closing", new Condition() {
            @Override
            public boolean holds() {
                // isFinishing turns true as soon as finish is called, before the activity is
                // destroyed.
                return activity.isFinishing();
            }
        });
    }

    private static void idleUntilShown(final Activity activity, final String text) {
        idleUntil(text, new Condition() {
            @Override
            public boolean holds() {
                // Searching from the decor view covers the whole window, not only the content
                // area.
                return shows(activity.getWindow().getDecorView(), text);
            }
        });
    }

    private static boolean shows(View view, String text) {
        // The match is on the whole text, so a label that merely contains the text does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // The instanceof test in the loop condition makes a plain view end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The replay module of the recorded class, started as the class screen starts its modules, and a
     * player announced: the replay follows the player's time.
     */
    private void startReplay() {
        Reply<ApiDataResult<List<Metadata>>> modules = new Reply<>();
        AppService.getInstance().getInteractiveMetadataAsync("c-replay-1002", modules);
        // Only metadata of type 8 gets a ReplayModule; if several had that type, mReplay would
        // keep the last one.
        for (Metadata metadata : modules.get().data) {
            if (metadata.type == 8) {
                mReplay = new ReplayModule();
                mReplay.initModule(metadata);
            }
        }
        EventBus.getDefault().post(new HasPlayerEvent());
        EventBus.getDefault().post(new StartMessageEvent(-1, 1, 0, 0));
        // The wait ensures the replay is already sending before the test seeks.
        idleUntil("the first message", new Condition() {
            @Override
            public boolean holds() {
                return !mRecorder.events.isEmpty();
            }
        });
    }

    private String lastSlide() {
        for (int i = mRecorder.events.size() - 1; i >= 0; i--) {
            if (mRecorder.events.get(i) instanceof SlideMessageEvent) {
                String src = ((SlideMessageEvent) mRecorder.events.get(i)).src;
                // Dropping the base URL leaves the path, such as /media/poem2.png, for the
                // assertions. The method returns null when no slide has been recorded.
                return src.substring(server.getBaseUrl().length());
            }
        }
        return null;
    }
}
