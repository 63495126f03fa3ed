// Stand-in for MiPush's MiPushClient: there is no Xiaomi push service here. Registering answers as
// the service does, with a registration id made for this app and device, broadcast to the app's
// MiPush receiver; no message is ever pushed.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "key_command";

    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName() + "/" + device)
                .getBytes(StandardCharsets.UTF_8)).toString();
        Logger.log("registerPush appId=" + appId + ": registered " + regId);
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_COMMAND, new MiPushCommandMessage(0, Collections.singletonList(regId))));
    }
}
