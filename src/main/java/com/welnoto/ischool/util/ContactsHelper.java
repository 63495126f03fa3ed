/*
 * Keeps the local contact list in step with the server in two requests: first the contact version,
 * then, only when it differs from the version saved in UserConfig, the full list, which is written
 * through UserDbService.replaceModelAsync. The new version is saved only after that write
 * completes, so a skipped or failed pull leaves the old version and the next sync asks again.
 * Every path ends by calling the callback with null when one is given.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.User;

import java.util.List;

/**
 * 通讯录同步：服务器上的联系人版本与本地记录的不同时，拉取全部联系人写入本地User表
 */
public class ContactsHelper {

    /**
     * @param callback 同步结束（或无需同步）时回调，可为null
     */
    public static void syncContacts(final IAsyncCallback<Void> callback) {
        AppService.getInstance().getContactsVersionAsync(new AsyncCallbackWrapper<ApiDataResult<Long>>(callback) {
            @Override
            public void onComplete(ApiDataResult<Long> result) {
                UserConfig userConfig = UserConfig.getCurrentUserInstance();
                // Sync is skipped on an error code, a missing version or no current user; a
                // version equal to the stored one means nothing changed.
                if (result.resultCode == 0 && result.data != null && userConfig != null
                        && result.data != userConfig.getContactVersion()) {
                    pullContacts(result.data, callback);
                } else if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    private static void pullContacts(final long version, final IAsyncCallback<Void> callback) {
        AppService.getInstance().getContactV2ListAsync(new AsyncCallbackWrapper<ApiDataResult<List<User>>>(callback) {
            @Override
            public void onComplete(ApiDataResult<List<User>> result) {
                UserDbService dbService = UserDbService.getCurrentUserInstance();
                // An empty list is treated like a failure: nothing is written and the stored
                // version stays, so the next call pulls again.
                if (result.resultCode != 0 || result.data == null || result.data.isEmpty() || dbService == null) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }
                // The whole list goes to the database in one call; the version is recorded only in
                // its completion callback.
                dbService.replaceModelAsync(new AsyncCallbackWrapper<Void>(callback) {
                    @Override
                    public void onComplete(Void nothing) {
                        // The current user is read again because it may have changed while the
                        // requests ran; without one, the version is simply not saved.
                        UserConfig userConfig = UserConfig.getCurrentUserInstance();
                        if (userConfig != null) {
                            userConfig.setContactVersion(version);
                            userConfig.save();
                        }
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                }, result.data.toArray(new User[result.data.size()]));
            }
        });
    }
}
