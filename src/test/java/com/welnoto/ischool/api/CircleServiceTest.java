package com.welnoto.ischool.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.PraiseUserList;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Class circle, notices and honors through AppService against the stand-in server, as 王老师 of
 * classes 1001 and 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleServiceTest {
    private ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new ApiServer();
        mServer.start();
        DeployHelper.setAPI(mServer.getBaseUrl());
        DeployHelper.setATT(mServer.getBaseUrl());
        AppService.resetInstance();
        Reply<ApiResult> login = new Reply<>();
        AppService.getInstance().loginAsync("13800000001", "Wang2024abc", false, login);
        assertEquals(0, login.get().resultCode);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void createdTopicComesBackInItsClassListWithItsAttachments() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", photo);
        Reply<ApiDataResult<UploadAttachResult[]>> uploaded = new Reply<>();
        AppService.getInstance().uploadAttachAsync(Collections.singletonList(photo), uploaded);
        UploadAttachResult attach = uploaded.get().data[0];

        Reply<ApiDataResult<CreateTopicResult>> created = new Reply<>();
        AppService.getInstance().createTopicAsync(Collections.singletonList(1001L), 4, 0, "发圈子", "春游合影",
                Arrays.asList(attach), "", false, false, 0, 0, 0, null, null, created);
        long id = created.get().data.topicid;

        TopicV2 topic = find(topics(1001, 0), id);
        assertEquals("春游合影", topic.content);
        AttachV2.Image image = topic.getAttach().images.get(0);
        assertEquals(attach.url, image.url);
        assertEquals(4, image.width);
        assertEquals(3, image.height);
        assertNull(find(topics(1002, 0), id));
        assertNull(find(topics(1001, 2), id));
    }

    @Test
    public void noticeToChosenPupilsCarriesExactlyThoseReceivers() {
        HashMap<Long, List<Long>> receivers = new HashMap<>();
        receivers.put(1001L, Collections.singletonList(302L));
        Reply<ApiDataResult<CreateTopicResult>> created = new Reply<>();
        AppService.getInstance().createTopicAsync(new ArrayList<Long>(), 1, 0, "发通知", "明天带上水彩笔",
                new ArrayList<UploadAttachResult>(), "", false, false, 0, 0, 0, null, receivers, created);
        long id = created.get().data.topicid;
        assertNotNull(find(topics(1001, 2), id));

        Reply<ApiDataResult<PraiseUserList>> unread = new Reply<>();
        AppService.getInstance().getTopicPraiseUsersAsync(id, false, unread);
        List<PraiseUserList.PraiseUser> users = unread.get().data.users;
        assertEquals(1, users.size());
        assertEquals("刘小红", users.get(0).user_name);
    }

    @Test
    public void honorCreatedThenDeletedLeavesTheCatalogueAsBefore() {
        List<Long> before = honorIds();

        Reply<ApiDataResult<Long>> created = new Reply<>();
        AppService.getInstance().createHonorAsync(-1, 1, 22, "爱读书", created);
        long id = created.get().data;
        assertTrue(honorIds().contains(id));

        Reply<ApiResult> deleted = new Reply<>();
        AppService.getInstance().deleteHonorAsync(id, deleted);
        assertEquals(0, deleted.get().resultCode);
        assertEquals(before, honorIds());
    }

    private List<TopicV2> topics(long groupId, int type) {
        Reply<ApiDataResult<TopicV2List>> list = new Reply<>();
        AppService.getInstance().getTopicListAsync(groupId, type, 0, 20, -1, 0, 1, 0, list);
        return list.get().data.topics;
    }

    private static TopicV2 find(List<TopicV2> topics, long id) {
        for (TopicV2 topic : topics) {
            if (topic.id == id) {
                return topic;
            }
        }
        return null;
    }

    private List<Long> honorIds() {
        Reply<ApiDataResult<List<Honor>>> list = new Reply<>();
        AppService.getInstance().getMyHonorListAsync(-1, 0, 0, list);
        List<Long> ids = new ArrayList<>();
        for (Honor honor : list.get().data) {
            ids.add(honor.id);
        }
        return ids;
    }

    /**
     * An AppService reply, which arrives on the main looper.
     */
    private static class Reply<T> implements IAsyncCallback<T> {
        private T mResult;
        private ErrorInfo mError;

        @Override
        public void onComplete(T result) {
            mResult = result;
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            mError = errorInfo;
        }

        T get() {
            long end = System.currentTimeMillis() + 10000;
            while (mResult == null && mError == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            if (mError != null) {
                throw new AssertionError("request failed", mError.error);
            }
            assertNotNull("no reply", mResult);
            return mResult;
        }
    }
}
