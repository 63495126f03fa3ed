package com.welnoto.ischool.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.Group;
import com.zhihu.matisse.MatisseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The class circle's screens as 王老师 in 三(1)班 (1001), with the device's permissions granted
 * and photos in the public Pictures folder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CircleScreenTest extends StandInTest {
    /**
     * Maps each screen started by next() to its request, so returnTo() can hand back the original
     * intent.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> mRequests = new HashMap<>();

    @Before
    public void openClass() {
        login(WANG, WANG_PASSWORD);
        Group group = new Group();
        group.gid = 1001;
        group.nickName = "三(1)班";
        // The class is set in both configs, because screens may read either.
        RuntimeConfig.getInstance().setLastSelectedGroup(group);
        UserConfig.getCurrentUserInstance().setLastSelectedGroupId(1001);
        // All three permissions are granted up front, so no permission request interrupts a flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass makes the intent start cls, whatever component it named.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Starts the screen that the activity started for a result, as Android would.
     */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        // Null when the activity started nothing for a result. Then the next line fails with a
        // NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Fails fast when a different screen was started than the test expects.
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        T next = start(cls, started.intent);
        mRequests.put(next, started);
        return next;
    }

    /**
     * Hands the finished screen's result back to the one that started it.
     */
    protected void returnTo(Activity from, Activity finished) {
        // remove() lets a screen return only once. A screen not opened through next() fails with a
        // NullPointerException.
        shadowOf(from).receiveResult(mRequests.remove(finished).intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * A photo of one colour in the public Pictures folder.
     */
    protected static File photo(String name, int color) throws IOException {
        // The picker lists photos from here. mkdirs() covers a folder that does not exist yet.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour is kept exactly and 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Ticks the photo in the picker that the activity opened.
     */
    protected void pick(Activity activity, File photo) {
        MatisseActivity picker = next(activity, MatisseActivity.class);
        // The grid needs a frame to lay out its rows before the photo's name can be found.
        frame();
        click(text(picker.getWindow().getDecorView(), photo.getName()));
        click(picker, R.id.imagepicker_done);
        returnTo(activity, picker);
    }

    /**
     * Taps the item of the list dialog on top (SelectDialog).
     */
    protected static void choose(String item) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        // Matches on the item's toString(). The first match wins, and no match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    protected static void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(id));
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * A tap, then the main looper runs what it posted (ButterKnife takes one tap per turn).
     */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Lets a frame pass, so lists lay out their rows.
     */
    protected static void frame() {
        // Advances the main looper's clock by 100 ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The visible view showing the text, or null.
     */
    protected static View text(View root, String text) {
        // INVISIBLE and GONE both hide the whole subtree, so nothing under it is searched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The list row (the ancestor with the given id) that shows the text.
     */
    protected static View row(Activity activity, int id, String text) {
        frame();
        View view = text(activity.getWindow().getDecorView(), text);
        // Climbs until the id matches. This gives null when the text is absent or no ancestor has
        // the id.
        while (view != null && view.getId() != id) {
            // The top view's parent is not a View, which ends the climb.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /**
     * Waits for the list row (the ancestor with the given id) that shows the text.
     */
    protected static View awaitRow(final Activity activity, final int id, final String text) {
        idleUntil(text, new Condition() {
            @Override
            public boolean holds() {
                // row() calls frame(), so each check also moves the clock 100 ms.
                return row(activity, id, text) != null;
            }
        });
        // Looked up again, because the condition does not keep the view it found.
        return row(activity, id, text);
    }

    /**
     * Waits for the screen to close, as a send screen does once the server took the post.
     */
    protected static void awaitFinish(final Activity activity) {
        idleUntil(activity.getClass().getSimpleName() + " to finish", new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Posts a topic to 三(1)班 as the one logged in, as the send screens do.
     */
    protected static long post(int topicType, String content, long honorId, String award) {
        Reply<ApiDataResult<CreateTopicResult>> created = new Reply<>();
        // Always posts to 1001, with the other settings fixed. Only type, content, honour and
        // award vary.
        AppService.getInstance().createTopicAsync(1001, topicType, 0, "", content, null, award, false, false, 0, honorId, created);
        return created.get().data.topicid;
    }

    /**
     * The stand-in's topic, or null once deleted.
     */
    protected JSONObject topic(long id) {
        for (JSONObject topic : server.state.topics) {
            // A topic without an id reads as 0.
            if (topic.optLong("id") == id) {
                return topic;
            }
        }
        return null;
    }

    /**
     * The stand-in's newest topic.
     */
    protected JSONObject lastTopic() {
        // Topics are appended, so the last is the newest. Fails when there are none.
        return server.state.topics.get(server.state.topics.size() - 1);
    }
}
