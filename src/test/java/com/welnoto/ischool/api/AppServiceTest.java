/*
 * Exercises the API client singleton end to end: login and the user's class list, a rejected
 * password, an unreachable server, and an attachment upload that is downloaded again. Each async
 * call gets a Reply whose result is read with get() before asserting, so the steps run in the
 * order written. The unreachable case repoints the API base through DeployHelper and waits on the
 * registered error listener, because the failure arrives asynchronously.
 */
package com.welnoto.ischool.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnoto.ischool.IErrorListener;
import com.welnoto.ischool.NetworkException;
import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The API client as the app calls it, against the stand-in server.
 */
public class AppServiceTest extends StandInTest {

    @Test
    public void loginFillsTheCurrentUserAndItsClasses() {
        login(WANG, WANG_PASSWORD);
        // login() must leave AppService holding the signed-in user, so the uid is read straight
        // from getCurrentUser(); 201 is the uid the server has for WANG.
        assertEquals(201, AppService.getInstance().getCurrentUser().uid);

        Reply<ApiDataResult<List<Group>>> groups = new Reply<>();
        AppService.getInstance().getGroupListAsync(groups);
        // The classes come back in the server's order, so index 0 is the first class, with school
        // id 100.
        List<Group> classes = groups.get().data;
        assertEquals(2, classes.size());
        assertEquals("三年级一班", classes.get(0).fullName);
        assertEquals(100, classes.get(0).schoolid);
    }

    @Test
    public void wrongPasswordComesBackWithTheServersMessage() {
        Reply<ApiResult> login = new Reply<>();
        AppService.getInstance().loginAsync(WANG, "wrong", false, login);
        // A failed login still arrives as an ordinary result rather than an error: resultCode 1
        // carries the server's message text, and the client stays logged out.
        assertEquals(1, login.get().resultCode);
        assertEquals("用户名或密码错误", login.get().resultMsg);
        assertFalse(AppService.getInstance().isLogined());
    }

    @Test
    public void unreachableServerReachesTheErrorListener() {
        final Throwable[] raised = new Throwable[1];
        AppService.getInstance().setErrorListener(new IErrorListener() {
            @Override
            public void onError(Throwable ex) {
                raised[0] = ex;
            }
        });
        // Changing the API base after earlier calls sends the next request to an address where no
        // server answers, so it fails with a network error.
        DeployHelper.setAPI("http://127.0.0.1:9");
        Reply<ApiResult> login = new Reply<>();
        AppService.getInstance().loginAsync(WANG, WANG_PASSWORD, false, login);
        // The failure is reported asynchronously, so the test idles until the listener has
        // recorded it instead of asserting at once.
        idleUntil("the error listener", new Condition() {
            @Override
            public boolean holds() {
                return raised[0] != null;
            }
        });
        assertTrue(raised[0] instanceof NetworkException);
        // The same failure also reaches the reply passed to loginAsync, as its error.
        assertTrue(login.error != null);
    }

    @Test
    public void uploadedAttachmentCanBeFetchedBack() throws Exception {
        login(WANG, WANG_PASSWORD);
        File file = File.createTempFile("note", ".txt");
        // Non-ASCII content written as UTF-8 lets the byte comparison at the end catch any
        // re-encoding on the way up or down.
        Files.write(file.toPath(), "作业".getBytes("UTF-8"));
        Reply<ApiDataResult<UploadAttachResult>> uploaded = new Reply<>();
        AppService.getInstance().uploadAttachAsync(file, uploaded);
        assertTrue(uploaded.get().data.success);

        final File fetched = File.createTempFile("fetched", ".txt");
        Reply<Void> done = new Reply<>();
        // The url returned by the upload is used exactly as returned, so this also checks that the
        // server hands back an address that can be fetched.
        DataDownloader.downloadFileAsync(uploaded.get().data.url, fetched, done);
        done.get();
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(fetched.toPath()));
    }
}
