/*
 * Logs in, opens LearnBagHomeActivity with the domain set to ApiServer.DOMAIN and DomainHosts
 * started over the server, and expects a single file row. It then clicks the row and checks that
 * the downloaded file lands under external storage with the expected text.
 */
package com.welnoto.ischool.mvp.module.learn_bag;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.welnoto.ischool.R;
import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.standin.DomainHosts;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LearnBagHomeTest extends StandInTest {

    @Test
    public void listsMyChildsStudyBagFromTheTvHostAndDownloadsAFile() throws Exception {
        DeployHelper.setDomain(ApiServer.DOMAIN);
        DomainHosts hosts = new DomainHosts(server, DeployHelper.getDomain());
        hosts.start();
        // Robolectric creates no content providers by itself, so OkDownload's provider is set up
        // by hand before any download starts.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Registers 1 << 20 = 1,048,576 blocks as total, free and available for "/", so the file
        // system reports free space instead of none.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        login(WANG, WANG_PASSWORD);

        LearnBagHomeActivity activity = Robolectric.buildActivity(LearnBagHomeActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        idleUntil("the study list", new Condition() {
            @Override
            public boolean holds() {
                return list.getChildCount() > 0;
            }
        });
        // Exactly one item is listed.
        assertEquals(1, list.getChildCount());
        assertEquals("一年级识字卡片.txt", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(0).performClick();
        // The row's name is also the file name under ischool/learn_bag in external storage.
        final File file = new File(Environment.getExternalStorageDirectory(), "ischool/learn_bag/一年级识字卡片.txt");
        idleUntil("the download", new Condition() {
            @Override
            public boolean holds() {
                return file.exists();
            }
        });
        // The file is compared as UTF-8 text, line breaks included.
        assertEquals("天 地 人\n你 我 他\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        hosts.stop();
    }
}
