// Stand-in for MiPush's PushMessageReceiver: the base of the app's MiPush receiver. There is no
// MiPush service here, so no registration result is ever delivered to it.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("PushMessageReceiver: no push service, ignored " + intent.getAction());
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
