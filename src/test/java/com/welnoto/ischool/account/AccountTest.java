/*
 * Drives the account screens through Robolectric and checks both what each screen shows or returns
 * and what ends up in the server's state: users, reset codes, mobile codes, sessions and the
 * upgrade offer. Each test opens a screen with open, types into fields, taps views, and then waits
 * with idleUntil or awaitToast until the server or the UI reflects the action. Most tests call
 * login first, but the two password-reset tests do not. Results passed between screens are played
 * back with the shadow's receiveResult rather than by running the next activity.
 */
package com.welnoto.ischool.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.welnoto.ischool.R;
import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.activity.EditMobileActivity;
import com.welnoto.ischool.activity.EditSignActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.SmsSettingActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.mvp.module.password.SetPasswordActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.NotificationUtil;
import com.welnoto.ischool.view.UpdateDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The account screens against the stand-in: password reset and change, profile, mobile, logout,
 * update and settings.
 */
public class AccountTest extends StandInTest {

    /**
     * Builds the activity from the given intent and runs it through create, start and resume with
     * setup, so its views exist before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Settings mirror the chat notification channel, which the app creates before it gets there.
     */
    private static SettingActivity openSetting() {
        NotificationUtil.getNotificationManager().createNotificationChannel(NotificationUtil.getNotificationChannel());
        return open(SettingActivity.class, intent(SettingActivity.class));
    }

    private static Intent intent(Class<?> cls) {
        // Returns an explicit intent on the Robolectric application context, and callers chain
        // putExtra onto it.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Spreads a six-character code over the six one-digit boxes, one character each: for "123456",
     * sms_01 gets "1" and sms_06 gets "6". A shorter code makes substring throw, so callers must
     * pass exactly six characters.
     */
    private static void typeCode(Activity activity, String code) {
        int[] boxes = {R.id.sms_01, R.id.sms_02, R.id.sms_03, R.id.sms_04, R.id.sms_05, R.id.sms_06};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Submits the form on screens whose confirm action sits in the right part of the title bar,
     * which several screens here share.
     */
    private static void clickTitleRight(Activity activity) {
        activity.findViewById(R.id.titleview_right_parent).performClick();
    }

    /**
     * User 201 in the server's state, whose fields the tests read to see what the screens actually
     * sent.
     */
    private JSONObject wang() {
        return server.state.users.get(201L);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        // Opens the reset screen in forget mode for the known mobile without anyone logged in.
        final SetPasswordActivity activity = open(SetPasswordActivity.class, intent(SetPasswordActivity.class)
                .putExtra(SetPasswordActivity.EXTRA_MOBILE, WANG)
                .putExtra(SetPasswordActivity.EXTRA_SOURCE, SetPasswordActivity.Source.FORGET));
        activity.findViewById(R.id.send_sms_btn).performClick();
        // The server storing a reset code is the only way the test learns which code was sent.
        idleUntil("the SMS", new Condition() {
            @Override
            public boolean holds() {
                return !server.state.resetCodes.isEmpty();
            }
        });
        // Each value holds the mobile at index 0 and the code at index 1, the shape the next test
        // seeds by hand. The first entry is taken because only one code has been requested.
        String code = server.state.resetCodes.values().iterator().next()[1];
        type(activity, R.id.new_pwd_edit, "Wang2025xyz");
        type(activity, R.id.confirm_new_pwd_edit, "Wang2025xyz");

        // Types a code that cannot match: if the real code is 000000 the test types 111111, and
        // otherwise it types 000000. This makes the rejection path run whatever code the server
        // issued.
        typeCode(activity, code.equals("000000") ? "111111" : "000000");
        clickTitleRight(activity);
        awaitToast(activity.getString(R.string.reset_password_failure, "验证码错误"));
        // The failed attempt must leave the stored password unchanged.
        assertEquals(WANG_PASSWORD, wang().optString("password"));

        typeCode(activity, code);
        clickTitleRight(activity);
        // With the real code, the screen finishing is the sign that the reset went through.
        idleUntil("the reset", new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // The new password goes back to the caller in the result intent, and logging in with it
        // must then succeed.
        assertEquals("Wang2025xyz", shadowOf(activity).getResultIntent().getStringExtra(SetPasswordActivity.EXTRA_PWD));
        login(WANG, "Wang2025xyz");
    }

    @Test
    public void newPasswordsBreakingTheRulesAreNotSent() {
        SetPasswordActivity activity = open(SetPasswordActivity.class, intent(SetPasswordActivity.class)
                .putExtra(SetPasswordActivity.EXTRA_MOBILE, WANG)
                .putExtra(SetPasswordActivity.EXTRA_SOURCE, SetPasswordActivity.Source.FORGET));
        // Seeds a reset code under id sms1 and gives the screen that id, which skips the SMS step
        // so that only the password rules decide whether anything is sent.
        server.state.resetCodes.put("sms1", new String[] {WANG, "123456"});
        activity.setId("sms1");
        typeCode(activity, "123456");
        // Three refused pairs: five characters, one containing an underscore, and two entries that
        // differ only in their last character.
        String[][] refused = {{"abc12", "abc12"}, {"abc_123", "abc_123"}, {"abc1234", "abc1235"}};
        for (String[] pair : refused) {
            type(activity, R.id.new_pwd_edit, pair[0]);
            type(activity, R.id.confirm_new_pwd_edit, pair[1]);
            clickTitleRight(activity);
            // Idles for a second so that any request that did go out would reach the server before
            // the password is compared, and pair[0] names the failing case in the assertion
            // message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(pair[0], WANG_PASSWORD, wang().optString("password"));
        }
        // None of the three attempts may close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changingThePasswordStartsWithTheOldOne() {
        login(WANG, WANG_PASSWORD);
        final CheckPasswordActivity activity = open(CheckPasswordActivity.class, intent(CheckPasswordActivity.class));
        final ShadowActivity shadow = shadowOf(activity);
        // A wrong old password is submitted first, then the right one.
        type(activity, R.id.check_pwd_edit, "Wrong2024abc");
        clickTitleRight(activity);
        type(activity, R.id.check_pwd_edit, WANG_PASSWORD);
        clickTitleRight(activity);
        idleUntil("the set-password screen", new Condition() {
            @Override
            public boolean holds() {
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(SetPasswordActivity.Source.CHANGE, next.intent.getSerializableExtra(SetPasswordActivity.EXTRA_SOURCE));
        assertEquals(WANG, next.intent.getStringExtra(SetPasswordActivity.EXTRA_MOBILE));
        // Only one set-password screen may have been started, so the wrong old password started
        // none.
        assertNull(shadow.getNextStartedActivityForResult());

        // Plays the set-password screen returning OK with a new password, and the check screen
        // must then store it as the last login password and close.
        shadow.receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra(SetPasswordActivity.EXTRA_PWD, "Wang2026abc"));
        assertEquals("Wang2026abc", AppConfig.getInstance().getLastLoginUserPwd());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileNameSignGenderAndAvatarReachTheServer() throws Exception {
        login(WANG, WANG_PASSWORD);
        // Latin letters are submitted first and the Chinese name second. The test waits for the
        // screen to close and then requires the server to hold the second name, so the first must
        // not be what remains.
        final EditNameActivity edit = open(EditNameActivity.class, intent(EditNameActivity.class).putExtra("name", "王老师"));
        type(edit, R.id.edit_username, "Wang");
        clickTitleRight(edit);
        type(edit, R.id.edit_username, "王丽华");
        clickTitleRight(edit);
        idleUntil("the name", new Condition() {
            @Override
            public boolean holds() {
                return edit.isFinishing();
            }
        });
        assertEquals("王丽华", wang().getString("userName"));
        // The current signature arrives in the Signature extra, and the test waits on the server
        // field rather than on the screen closing.
        EditSignActivity sign = open(EditSignActivity.class, intent(EditSignActivity.class).putExtra("Signature", "教书育人"));
        type(sign, R.id.mEdt_Signature, "爱生如子");
        clickTitleRight(sign);
        idleUntil("the signature", new Condition() {
            @Override
            public boolean holds() {
                return wang().optString("signature").equals("爱生如子");
            }
        });

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final UserInfoActivity info = open(UserInfoActivity.class, intent(UserInfoActivity.class));
        info.findViewById(R.id.btn_user_gender).performClick();
        // Item 1 of the gender dialog's list must end up as gender 1 on the server.
        ListView genders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        genders.performItemClick(null, 1, 1);
        idleUntil("the gender", new Condition() {
            @Override
            public boolean holds() {
                return wang().optInt("gender") == 1;
            }
        });

        info.findViewById(R.id.btn_user_avatar).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        // Position 1 is the avatar dialog's non-camera choice, while position 0 asks for the
        // camera, as the camera-permission test shows. This choice starts an activity for a
        // result.
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // The picked image is a temporary file of three arbitrary bytes, returned as a file URI in
        // the result data.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Answering the picker makes the screen start a crop activity that names its output URI in
        // EXTRA_OUTPUT. The test writes bytes there itself and returns OK with no data, so the
        // screen must read the image from that URI.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        try (OutputStream out = info.getContentResolver().openOutputStream((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[] {4, 5, 6});
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        idleUntil("the avatar", new Condition() {
            @Override
            public boolean holds() {
                // A non-empty icon on the server shows the upload finished.
                return !wang().optString("icon").isEmpty();
            }
        });
    }

    @Test
    public void mobileIsChangedWithTheCodeSentToTheNewNumber() throws Exception {
        login(WANG, WANG_PASSWORD);
        final EditMobileActivity activity = open(EditMobileActivity.class, intent(EditMobileActivity.class).putExtra("phone", WANG));
        type(activity, R.id.bind_phone, "13811112222");
        activity.findViewById(R.id.bind_code).performClick();
        idleUntil("the code", new Condition() {
            @Override
            public boolean holds() {
                // The code goes to the new number, and the server's mobileCodes is keyed by the
                // number it was sent to.
                return server.state.mobileCodes.containsKey("13811112222");
            }
        });
        type(activity, R.id.bing_vercode, server.state.mobileCodes.get("13811112222"));
        clickTitleRight(activity);
        idleUntil("the new number", new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // Both the server and the result intent must carry the new number.
        assertEquals("13811112222", wang().getString("mobile"));
        assertEquals("13811112222", shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void logoutEndsTheSessionAndForgetsThePassword() {
        login(WANG, WANG_PASSWORD);
        // The password is saved explicitly so that the empty value checked after logout proves
        // logout cleared it.
        AppConfig.getInstance().setLastLoginUserPwd(WANG_PASSWORD);
        final SettingActivity activity = openSetting();
        activity.findViewById(R.id.btn_setting_signout).performClick();
        // Confirms the sign-out through the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
        idleUntil("the logout", new Condition() {
            @Override
            public boolean holds() {
                // An empty session table shows the logout request reached the server.
                return server.state.sessions.isEmpty();
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means this assertion passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN", true));
        assertEquals("", AppConfig.getInstance().getLastLoginUserPwd());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offeredUpdateIsDownloadedAndHandedToTheInstaller() {
        login(WANG, WANG_PASSWORD);
        // OkDownload's content provider is set up by hand before the update download begins.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Reports 1 << 20 = 1,048,576 blocks as total, free and available on the root path, so a
        // free-space check before the download finds room.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SettingActivity activity = openSetting();
        activity.findViewById(R.id.btn_setting_version).performClick();
        idleUntil("the update dialog", new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title carries the version from the server's upgrade offer.
        assertEquals("发现新版本 9.3.0", ((android.widget.TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        dialog.findViewById(R.id.update_setup).performClick();
        // Tapping setup downloads the package, and the next started activity must be the installer
        // with the Android package-archive MIME type.
        idleUntil("the installer", new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noUpdateOfferedShowsNoDialog() {
        login(WANG, WANG_PASSWORD);
        // With no upgrade offer, tapping the version row must end in the update toast and show no
        // UpdateDialog.
        server.state.upgrade = null;
        SettingActivity activity = openSetting();
        activity.findViewById(R.id.btn_setting_version).performClick();
        awaitToast(activity.getString(R.string.update_toast));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void smsDefaultsAreSavedOnBackAndPagesOpen() {
        login(WANG, WANG_PASSWORD);
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.btn_setting_help).performClick();
        // The help tap's intent is read only after idling the main looper, while the SMS tap's
        // intent is read straight after its click.
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(setting).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        setting.findViewById(R.id.btn_setting_sms).performClick();
        Intent sms = shadowOf(setting).getNextStartedActivity();
        assertEquals(SmsSettingActivity.class.getName(), sms.getComponent().getClassName());

        // Starting from sign type 2, one tap on the teacher-sign box followed by Back must leave 3
        // saved.
        AppConfig.getInstance().setSmsSignType(2);
        SmsSettingActivity activity = open(SmsSettingActivity.class, sms);
        activity.findViewById(R.id.sms_set_check_teacher_sign).performClick();
        // Only Back is pressed after the tap, so the screen has to save on Back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, AppConfig.getInstance().getSmsSignType());
        // The screen also reports to its caller with its own result code and a non-null text
        // extra.
        assertEquals(SmsSettingActivity.RESULT_CODE_SMS, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra(SmsSettingActivity.RESULT_STRING_SMS));
    }
}
