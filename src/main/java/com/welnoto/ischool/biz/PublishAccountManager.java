/*
 * Looks up a public account by pid, reading the current user's database first and falling back to
 * the server. A local miss and a local error both trigger the network call. A server hit is handed
 * to the same database through replaceModelAsync before the caller's onComplete. With no
 * current-user database, only the network is used and nothing is stored.
 */
package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishAccount;

import java.util.Collections;
import java.util.List;

/**
 * 公众号信息
 */
public class PublishAccountManager {

    /**
     * 优先从数据库中获取公众号，没有时从网络获取并写入数据库；都没有时回调onError
     */
    public static void safeGetPublishAccountByPidAsync(final long pid, final IAsyncCallback<PublishAccount> complete) {
        final UserDbService dbService = UserDbService.getCurrentUserInstance();
        if (dbService == null) {
            // The null dbService passed on tells the network path to skip the store.
            getPublishAccountAsync(pid, null, complete);
            return;
        }
        dbService.getPublishAccountByPidAsync(pid, new AsyncCallbackWrapper<PublishAccount>() {
            @Override
            public void onComplete(PublishAccount account) {
                if (account != null) {
                    complete.onComplete(account);
                } else {
                    getPublishAccountAsync(pid, dbService, complete);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A database error is not reported to the caller; it is treated like a miss.
                getPublishAccountAsync(pid, dbService, complete);
            }
        });
    }

    private static void getPublishAccountAsync(final long pid, final UserDbService dbService,
                                               final IAsyncCallback<PublishAccount> complete) {
        // Wrapping complete passes errors from the service call to the caller's onError unchanged,
        // while the onComplete below replaces the pass-through.
        AppService.getInstance().getPubAccountInfoByIDAsync(Collections.singletonList(pid),
                new AsyncCallbackWrapper<ApiDataResult<List<PublishAccount>>>(complete) {
                    @Override
                    public void onComplete(ApiDataResult<List<PublishAccount>> result) {
                        // A non-zero code, a missing or empty list, and a null first entry all end
                        // in onError with an IllegalStateException naming the pid.
                        if (result.resultCode != 0 || result.data == null || result.data.isEmpty()
                                || result.data.get(0) == null) {
                            complete.onError(new IAsyncCallback.ErrorInfo(new IllegalStateException("公众号不存在：" + pid)));
                            return;
                        }
                        PublishAccount account = result.data.get(0);
                        if (dbService != null) {
                            dbService.replaceModelAsync(null, account);
                        }
                        complete.onComplete(account);
                    }
                });
    }
}
