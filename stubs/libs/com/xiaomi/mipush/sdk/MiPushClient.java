// Stand-in for MiPush's MiPushClient: there is no Xiaomi push service here, so registering only
// logs the request and no registration id ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush appId=" + appId + ": no push service, not registered");
    }
}
