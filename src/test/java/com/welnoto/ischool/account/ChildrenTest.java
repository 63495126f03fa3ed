/*
 * Exercises a parent's screens for child 305 against the server's stored record: leaving a class,
 * binding a card, uploading a face photo, listing payments and saving the student number. Before
 * each test a login runs and a plain host activity is built. Screens reached through static start
 * helpers are launched from the host, and the intent the host recorded is then built into the real
 * activity. Waiting is done either by searching the visible view tree for a text or by watching a
 * screen finish, and the server's record is checked afterwards.
 */
package com.welnoto.ischool.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.activity.IschoolSettingActivity;
import com.welnoto.ischool.mvp.module.mychild.bincard_scan.BindCardScanActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeActivity;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.mvp.module.mychild.payrecords.PayRecordsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

/**
 * A parent's screens for a child (parent build only; the teacher build opens none of them but the
 * study bag): the stand-in makes 王老师 the parent of 王小宝 (305) at school 100.
 */
public class ChildrenTest extends StandInTest {

    /**
     * The screens start these activities from an activity of theirs.
     */
    private Activity host;

    @Before
    public void logIn() {
        login(WANG, WANG_PASSWORD);
        // A bare Activity is enough as host, because its shadow records what the start helpers
        // launch.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Intent nextStarted() {
        // Each call consumes the host's oldest recorded launch.
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Searches the view tree depth first. A TextView matches only if it and all its ancestors are
     * visible and its text equals the given text exactly, and contentEquals lets styled text
     * compare by characters. A ViewGroup is searched child by child, and the first match ends the
     * search.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(final Activity activity, final String text) {
        idleUntil(text, new Condition() {
            @Override
            public boolean holds() {
                // The search starts at this activity's decor view, so text in a dialog's own
                // window is not searched.
                return shows(activity.getWindow().getDecorView(), text);
            }
        });
    }

    private static void waitForFinish(final Activity activity) {
        idleUntil("the screen to close", new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    private MyChildInfoActivity openChild() {
        MyChildInfoActivity.start(host, 305);
        // Building from the intent the helper recorded gives the activity exactly the extras the
        // helper set, and the class label appearing shows the child's data has loaded.
        MyChildInfoActivity activity = open(MyChildInfoActivity.class, nextStarted());
        waitFor(activity, "一年级三班");
        return activity;
    }

    private JSONObject school() throws Exception {
        // The child's first school entry holds the class list, the card number and the student
        // number.
        return server.state.children.get(305L).getJSONArray("school").getJSONObject(0);
    }

    @Test
    public void childLeavesAClass() throws Exception {
        MyChildInfoActivity activity = openChild();
        activity.findViewById(R.id.my_child_info_exit_class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
        waitFor(activity, "暂无班级信息");
        // After the confirmed exit, the class list on the server must be empty.
        assertEquals(0, school().getJSONArray("classes").length());
    }

    @Test
    public void cardNumberIsBound() throws Exception {
        MyChildInfoActivity child = openChild();
        child.findViewById(R.id.my_child_info_bind_card).performClick();
        Intent request = shadowOf(child).getNextStartedActivityForResult().intent;
        // The bind screen is built from the intent the child screen started for a result.
        BindCardScanActivity activity = open(BindCardScanActivity.class, request);
        ((EditText) activity.findViewById(R.id.edit_text_num)).setText("12345678");
        activity.findViewById(R.id.bind_btn).performClick();
        waitForFinish(activity);
        assertEquals("12345678", school().getString("cardNum"));
        assertEquals("12345678", shadowOf(activity).getResultIntent().getStringExtra(BindCardScanActivity.EXTRA_CARD_NUM));
    }

    @Test
    public void facePhotoIsTakenAndRegistered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Opens the face screen for child 305 with angle 13, which the server must store with the
        // image.
        BindCardTakeActivity.start(host, "正脸采集", "305", 13);
        BindCardTakeActivity activity = open(BindCardTakeActivity.class, nextStarted());
        activity.findViewById(R.id.bind_card_take_btn).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera never runs, so the test writes a 4 by 4 PNG into the URI named in
        // EXTRA_OUTPUT and returns OK with no data.
        try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        activity.findViewById(R.id.bind_card_upload_btn).performClick();
        waitForFinish(activity);
        JSONObject face = server.state.children.get(305L).getJSONArray("identifyImages").getJSONObject(0);
        assertEquals(13, face.getInt("angle"));
    }

    @Test
    public void paymentRecordsAreListed() {
        MyChildInfoActivity child = openChild();
        child.findViewById(R.id.my_child_info_look_pay).performClick();
        PayRecordsActivity activity = open(PayRecordsActivity.class, shadowOf(child).getNextStartedActivity());
        waitFor(activity, "校园卡年费");
        waitFor(activity, "校园卡补办");
    }

    @Test
    public void safeCampusRegistrationSavesTheStudentNumber() throws Exception {
        IschoolSettingActivity activity = open(IschoolSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IschoolSettingActivity.class));
        // The current student number must be shown before it is changed, which proves the screen
        // has loaded.
        waitFor(activity, "20230105");
        ((EditText) activity.findViewById(R.id.ischool_set_stu_num)).setText("20230106");
        activity.findViewById(R.id.titleview_right_parent).performClick();
        waitForFinish(activity);
        assertEquals("20230106", school().getString("stuNum"));
    }
}
