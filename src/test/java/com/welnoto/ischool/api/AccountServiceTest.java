package com.welnoto.ischool.api;

import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ClassMemberListInfo;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, password reset and class members, through AppService against the stand-in server,
 * logged in as the head teacher of class 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    private static final String MOBILE = "13800000001";
    private ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new ApiServer();
        mServer.start();
        DeployHelper.setAPI(mServer.getBaseUrl());
        DeployHelper.setATT(mServer.getBaseUrl());
        assertEquals(0, login("Wang2024abc").resultCode);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void changedNameAndSignAreReadBackByTheProfile() {
        Result<ApiResult> name = new Result<>();
        AppService.getInstance().setRealNameAsync("王丽华", name);
        assertEquals(0, name.await().resultCode);
        Result<ApiResult> sign = new Result<>();
        AppService.getInstance().setSignAsync("爱生如子", sign);
        assertEquals(0, sign.await().resultCode);

        Result<ApiDataResult<User>> profile = new Result<>();
        AppService.getInstance().getUserInfoAsync(201, profile);
        User user = profile.await().data;
        assertEquals("王丽华", user.userName);
        assertEquals("爱生如子", user.signature);
    }

    @Test
    public void passwordResetNeedsTheCodeFromTheSms() {
        Result<ApiDataResult<String>> sms = new Result<>();
        AppService.getInstance().getResetPasswordSmsAsync(MOBILE, sms);
        String smsId = sms.await().data;
        String code = mServer.state.resetCodes.get(smsId)[1];

        Result<ApiResult> refused = new Result<>();
        AppService.getInstance().resetPasswordAsync(smsId, code.equals("000000") ? "111111" : "000000", "NewPass123", refused);
        assertNotEquals(0, refused.await().resultCode);
        assertEquals(0, login("Wang2024abc").resultCode);

        Result<ApiResult> reset = new Result<>();
        AppService.getInstance().resetPasswordAsync(smsId, code, "NewPass123", reset);
        assertEquals(0, reset.await().resultCode);
        assertNotEquals(0, login("Wang2024abc").resultCode);
        assertEquals(0, login("NewPass123").resultCode);
    }

    @Test
    public void removedMemberIsGoneFromTheMemberList() {
        Result<ApiResult> removed = new Result<>();
        AppService.getInstance().removeClassMemberAsync(1001, 401, removed);
        assertEquals(0, removed.await().resultCode);

        Result<ApiDataResult<ClassMemberListInfo>> members = new Result<>();
        AppService.getInstance().getClassMemberListAsync(1001, members);
        ClassMemberListInfo info = members.await().data;
        assertEquals(1, info.list.size());
        assertEquals(402, info.list.get(0).parentId);
        assertEquals(1, info.activatedCount);
    }

    private ApiResult login(String password) {
        Result<ApiResult> result = new Result<>();
        AppService.getInstance().loginAsync(MOBILE, password, false, result);
        return result.await();
    }

    /**
     * A callback that the test waits on; AppService answers on the main looper.
     */
    private static class Result<T> implements IAsyncCallback<T> {
        private T mValue;

        @Override
        public void onComplete(T result) {
            mValue = result;
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            fail("request failed: " + errorInfo.error);
        }

        T await() {
            long end = System.currentTimeMillis() + 10000;
            while (mValue == null && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            assertNotNull("no answer", mValue);
            return mValue;
        }
    }
}
