/*
 * Drives the home screen, the QR scan screens and the web page screen under Robolectric, logged in
 * with the camera permission granted. Because results arrive asynchronously, each test polls with
 * idleUntil until the views or the evaluated script show them. Screens that were opened are read
 * from the started-activity queues of the shadows. The helper scan runs the scan screen with a
 * canned capture result. The helper answer follows a function link and waits for a newly evaluated
 * script. The helpers find and tap walk the view tree.
 */
package com.welnoto.ischool.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welnoto.ischool.R;
import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.ScanQRCodeActivity;
import com.welnoto.ischool.activity.ShareActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.standin.DomainHosts;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The home screen's class title, menu and banner, the QR scan, and the school web page's native
 * helpers, logged in as the head teacher of class 1001.
 */
public class HomeTest extends StandInTest {

    @Before
    public void logIn() {
        // Granted before login and before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login(WANG, WANG_PASSWORD);
    }

    @Test
    public void classPickedOnTheTitleBecomesCurrentWithItsMenu() {
        final HomeActivity home = home();
        idleUntil("the class list", new Condition() {
            @Override
            public boolean holds() {
                // The title is clicked again on each poll until a dialog exists, since the class
                // list may not be ready on the first click.
                home.findViewById(R.id.layout_title).performClick();
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        ListView classes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Makes the list create its rows so that an item click has a row to hit; position 1 is the
        // second class, which the asserts expect to be 1002.
        shadowOf(classes).populateItems();
        shadowOf(classes).performItemClick(1);

        // The pick has to show in three places: the title view, the user's saved group id and the
        // runtime config's selected group.
        assertEquals("三(2)班", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1002, UserConfig.getCurrentUserInstance().getLastSelectedGroupId());
        assertEquals(1002, RuntimeConfig.getInstance().getLastSelectedGroup().gid);
        // the menu is the new class's: class 1002 has no score report to open
        idleUntil("the menu of class 1002", new Condition() {
            @Override
            public boolean holds() {
                // Waits until the menu of 1002 is laid out, with one entry present and the other
                // gone.
                return withText(home.getWindow().getDecorView(), "成绩单") != null
                        && withText(home.getWindow().getDecorView(), "成绩统计") == null;
            }
        });
    }

    @Test
    public void menuItemAndBannerOpenTheirPages() {
        final HomeActivity home = home();
        // The entry's text view may have no listener of its own, so tap climbs to the clickable
        // parent.
        tap(withText(home.getWindow().getDecorView(), "智慧问答"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QACommunityActivity.class.getName(), page.getComponent().getClassName());

        idleUntil("the banner", new Condition() {
            @Override
            public boolean holds() {
                // Each poll idles the main looper for 20 ms, so that delayed banner work can run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // The banner's first child holds the pages; a child count above zero means at
                // least one page exists.
                return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0)).getChildCount() > 0;
            }
        });
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        // The banner page is started from the home activity, so it is read from that activity's
        // queue, not from the application's queue.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/webview/home/page?from=banner1", web.getStringExtra(WebViewActivity.WEBVIEW_URL));
    }

    @Test
    public void scannedCodeOpensThroughTheSchemes() throws Exception {
        // Builds the capture screen directly to test its album path, separate from the scan screen
        // flow below.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.findViewById(R.id.capture_album).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivity();
        // Returns a generated QR image as the picked photo; the capture screen must decode it and
        // hand back the same text.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrImage("ischool://page/asks-home")));
        assertEquals("ischool://page/asks-home", shadowOf(capture).getResultIntent().getStringExtra(CaptureActivity.EXTRA_RESULT));

        assertEquals(QACommunityActivity.class.getName(), scan("ischool://page/asks-home").getComponent().getClassName());
        // A link to another host is percent-encoded into qrstr of the QR host's onQRScaned page. A
        // link on the QR host opens unchanged, and plain text opens nothing.
        assertEquals("http://www.qrhost.example/webview/onQRScaned?qrstr=https%3A%2F%2Fwww.other.example%2Fa%3Fb%3D1",
                scan("https://www.other.example/a?b=1").getStringExtra(WebViewActivity.WEBVIEW_URL));
        assertEquals("https://www.qrhost.example/x", scan("https://www.qrhost.example/x").getStringExtra(WebViewActivity.WEBVIEW_URL));
        assertNull(scan("班级口令 1001"));
    }

    @Test
    public void webPageCallsNativeHelpersAndOpensPages() throws Exception {
        WebView web = find(webPage().getWindow().getDecorView(), WebView.class);
        assertEquals(server.getBaseUrl() + "/webview/home/page", shadowOf(web).getLastLoadedUrl());
        // The callback must carry cmdSeq 1 and a JSON object whose deviceId is word characters and
        // whose resultCode is 0.
        assertTrue(answer(web, "ischool://function/getDeviceId?cmdSeq=1").matches(".*\\(1,\\{\"deviceId\":\"\\w+\",\"resultCode\":0.*"));
        // the login's session reaches the sso. host of the domain
        DomainHosts hosts = new DomainHosts(server, ApiServer.DOMAIN);
        // The domain's hosts run only around the SSO call and are stopped right after it.
        hosts.start();
        assertTrue(answer(web, "ischool://function/cmh-getSSOToken?cmdSeq=2").matches(".*\\(2,\\{\"token\":\"\\w+\",\"resultCode\":0.*"));
        hosts.stop();

        // A page link is handled by the web client and opens the native screen through the
        // application.
        link(web, "ischool://page/asks-home");
        assertEquals(QACommunityActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentFromTheWebPageEndsCancelledOrWithoutWeChat() {
        WebView web = find(webPage().getWindow().getDecorView(), WebView.class);
        // channelParams is URL-encoded once, and the payInfo value inside it twice, so %253D
        // decodes to %3D and then to an equals sign.
        assertTrue(answer(web, "ischool://function/submitPayOrder?cmdSeq=2&channelId=1&channelParams=payInfo%3Dno%253D1")
                .contains("(2,{\"resultCode\":101"));
        assertTrue(answer(web, "ischool://function/submitPayOrder?cmdSeq=3&channelId=2&channelParams=appid%3Dwx1")
                .contains("(3,{\"resultCode\":102"));
    }

    @Test
    public void webPageSharedToAClassCircleIsPostedThere() throws Exception {
        WebViewActivity activity = webPage();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        // the share screen posts the link to the current class and the page hears back
        link(web, "ischool://function/shareToCircle?cmdSeq=4&type=5&id=1&uri=http%3A%2F%2Fa.example&title=T");
        // The share screen is started from the web activity, and its intent is kept to return a
        // result later.
        Intent share = shadowOf(activity).getNextStartedActivity();
        Reply<ApiDataResult<List<Group>>> groups = new Reply<>();
        AppService.getInstance().getGroupListAsync(groups);
        // Index 1 of the group list becomes the current class, which the later query expects to be
        // 1002.
        RuntimeConfig.getInstance().setLastSelectedGroup(groups.get().data.get(1));
        // Built by hand with the captured intent, so its result does not reach the web activity on
        // its own.
        final Activity sharing = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        tap(withText(sharing.getWindow().getDecorView(), "发送"));
        idleUntil("the share", new Condition() {
            @Override
            public boolean holds() {
                return sharing.isFinishing();
            }
        });
        // the post is the newest of class 1002's circle, linking to the page
        Reply<ApiDataResult<TopicV2List>> circle = new Reply<>();
        // Reads back the first page, of at most 10 topics, of class 1002's circle to find the
        // post.
        AppService.getInstance().getTopicListAsync(1002, 0, 0, 10, 0, 0, 1, 0, circle);
        TopicV2 post = circle.get().data.topics.get(0);
        assertEquals("T", post.content);
        assertEquals(server.getBaseUrl() + "/webview/home/page", post.getAttach().forwards.get(0).uri);
        // Hands the share result to the web activity by hand; the page's callback must then carry
        // cmdSeq 4 with resultCode 0.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("(4,{\"resultCode\":0"));
    }

    private WebViewActivity webPage() {
        // Every web test starts on the home page URL of the test server, so later asserts compare
        // against that same URL.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra(WebViewActivity.WEBVIEW_URL, server.getBaseUrl() + "/webview/home/page")).setup().get();
    }

    private HomeActivity home() {
        // Waits for a menu entry, since the menu fills in after the screen is set up.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil("the menu", new Condition() {
            @Override
            public boolean holds() {
                return withText(home.getWindow().getDecorView(), "智慧问答") != null;
            }
        });
        return home;
    }

    /**
     * What the app opens for a scanned text; null when it opens nothing.
     */
    private static Intent scan(String text) {
        Activity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        // The scan screen opens the capture screen at once, and the test answers it with the given
        // text in place of a camera read.
        Intent capture = shadowOf(scan).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, text));
        assertTrue(scan.isFinishing());
        // Read after the scan screen finishes; the queue gives null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Uri qrImage(String text) throws Exception {
        // Encodes the text into a 200 by 200 matrix and paints set cells opaque black and the rest
        // opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // Written at the same cache path each time, replacing the image of the previous call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * A tap on a link of the page, which the app's web client takes.
     */
    private static void link(WebView web, String url) {
        // true means the app's web client handled the link itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    /**
     * The script that the app runs in the page to answer a function link.
     */
    private static String answer(final WebView web, final String url) {
        // Keeps the script evaluated before the link, so that the wait ends only when a different
        // script is evaluated.
        final String before = shadowOf(web).getLastEvaluatedJavascript();
        link(web, url);
        idleUntil("the page's answer", new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(web).getLastEvaluatedJavascript() != null && !shadowOf(web).getLastEvaluatedJavascript().equals(before);
            }
        });
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static void tap(View view) {
        // Climbs parent by parent to the nearest view that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }


    private static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first search that checks the view itself, then its children in order; it gives the
        // first match or null.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
