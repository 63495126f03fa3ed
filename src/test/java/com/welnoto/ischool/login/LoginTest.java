/*
 * Drives the login screen under Robolectric: tests type a mobile number and password, click the
 * login button, and then check which activity was started, what password AppConfig kept, and what
 * the user's database and profile hold. The helpers share the main looper. submit runs the looper
 * once after the click, and awaitStarted moves its clock forward in 100 ms steps until the screen
 * has started another activity. Two tests reach the logged-in state without typing. One uses saved
 * credentials on a cold start with the splash dialog. The other clears the server's sessions after
 * login() and checks that a request renews its session without opening another screen.
 */
package com.welnoto.ischool.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.IErrorListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.view.IndexDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Logging in on NewLoginActivity under App against the stand-in server.
 */
public class LoginTest extends StandInTest {

    @Before
    public void allowPermissions() {
        // Granted before every test, so permission checks against the shadow application report
        // these two permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void typedAccountOpensHomeWithItsClasses() {
        // Passing false puts IS_FIRST_IN=false in the intent. The cold-start test leaves the extra
        // out and gets the IndexDialog instead.
        Activity login = loginScreen(false);
        submit(login, WANG, WANG_PASSWORD);

        Intent home = awaitStarted(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Only a successful login stores the password as the last one; the refused-login test
        // asserts that its wrong password is not stored.
        assertEquals(WANG_PASSWORD, AppConfig.getInstance().getLastLoginUserPwd());
        Reply<List<Group>> groups = new Reply<>();
        // Reads back the groups that the login put in the current user's database and expects
        // exactly two class nicknames, in this order.
        UserDbService.getCurrentUserInstance().getGroupListAsync(groups);
        List<String> names = new ArrayList<>();
        for (Group group : groups.get()) {
            names.add(group.nickName);
        }
        assertEquals(Arrays.asList("三(1)班", "三(2)班"), names);
        // the user's profile, which web pages read (getSelfInfo)
        idleUntil("the profile", new Condition() {
            @Override
            public boolean holds() {
                // The profile is held as JSON text, so the match needs the exact "userName":"..."
                // pair with no space after the colon.
                return UserConfig.getCurrentUserInstance().getUserProfile().contains("\"userName\":\"王老师\"");
            }
        });

        // Robolectric only records started intents, so HomeActivity is built here from the very
        // intent that the login screen started.
        final HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        idleUntil("the first class on the title", new Condition() {
            @Override
            public boolean holds() {
                // The title shows the nickName of the first group listed above.
                return "三(1)班".equals(((TextView) homeActivity.findViewById(R.id.tv_title)).getText().toString());
            }
        });
    }

    @Test
    public void refusedOrIncompleteLoginStaysWithItsMessage() {
        Activity login = loginScreen(false);
        // A wrong password is refused by the server and gives the failure toast. The next line
        // shows that a password of a single space counts as not filled in.
        submit(login, WANG, "Wang2024");
        awaitToast("登录失败：用户名或密码错误");
        submit(login, WANG, " ");
        awaitToast("喂喂，帐号密码没输完就想进去？");

        // Neither attempt leaves the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotEquals("Wang2024", AppConfig.getInstance().getLastLoginUserPwd());
    }

    @Test
    public void nextStartShowsTheSplashAndLogsInBySelf() {
        AppConfig config = AppConfig.getInstance();
        // The saved name and password are what the next start logs in with. save() runs before the
        // screen is built so that it finds them.
        config.updateLastIntroduceVersionCode();
        config.setLastLoginUserName(WANG);
        config.setLastLoginUserPwd(WANG_PASSWORD);
        config.save();

        Activity login = loginScreen(true);
        // On this path the splash dialog is already showing right after setup.
        assertTrue(ShadowDialog.getLatestDialog() instanceof IndexDialog);
        // awaitStarted's 100 ms steps let the splash time pass before the home screen is started.
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void expiredSessionIsRenewedSilently() {
        // App hands its error listener to the AppService it created, which StandInTest replaced.
        AppService.getInstance().setErrorListener(
                ReflectionHelpers.<IErrorListener>getStaticField(App.class, "appServiceErrorListener"));
        login(WANG, WANG_PASSWORD);
        // The saved last login is set after login() so that the renewal has a name and password to
        // log in again with.
        AppConfig.getInstance().setLastLoginUserName(WANG);
        AppConfig.getInstance().setLastLoginUserPwd(WANG_PASSWORD);
        // Emptying the server's sessions makes the current session unknown to it, as if it had
        // expired.
        server.state.sessions.clear();

        // The reply to this first request is dropped; the test only waits until the server holds a
        // session again.
        AppService.getInstance().getGroupListAsync(new Reply<ApiDataResult<List<Group>>>());
        idleUntil("a new session", new Condition() {
            @Override
            public boolean holds() {
                return !server.state.sessions.isEmpty();
            }
        });
        Reply<ApiDataResult<List<Group>>> groups = new Reply<>();
        // Made with the renewed session, the second request returns both groups.
        AppService.getInstance().getGroupListAsync(groups);
        assertEquals(2, groups.get().data.size());
        // The renewal happens in the background: no activity, such as the login screen, is
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * true leaves IS_FIRST_IN out of the intent, which is how the cold-start test gets the splash
     * dialog.
     */
    private static Activity loginScreen(boolean coldStart) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class);
        if (!coldStart) {
            intent.putExtra(NewLoginActivity.IS_FIRST_IN, false);
        }
        return Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
    }

    private static void submit(Activity login, String mobile, String password) {
        ((TextView) login.findViewById(R.id.edit_username)).setText(mobile);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // ButterKnife takes no further click anywhere until the main looper has run once
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity that the screen starts, letting the splash's 3 s pass.
     */
    private static Intent awaitStarted(final Activity activity) {
        // A one-element array lets the anonymous Condition hand the intent back, since captured
        // locals must be final.
        final Intent[] started = new Intent[1];
        idleUntil("the next screen", new Condition() {
            @Override
            public boolean holds() {
                // Each check advances the clock 100 ms, so a 3 s splash is over after about 30
                // checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
