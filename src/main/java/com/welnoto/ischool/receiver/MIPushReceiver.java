/*
 * Push receiver that keeps the registration id from a successful register command in a static
 * field. It reports the id to the server through AppService only while a user is logged in.
 * Calling setToken again after login reports an id that was received earlier.
 */
package com.welnoto.ischool.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.welnoto.ischool.api.AppService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送：注册成功后得到的regId作为推送token上报服务器
 */
public class MIPushReceiver extends PushMessageReceiver {

    /**
     * Static so the id outlives this receiver instance and setToken can read it.
     */
    private static String mRegId;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        // Result code 0 means success, and the first command argument carries the id.
        if (message.getResultCode() == 0 && arguments != null && arguments.size() > 0) {
            mRegId = arguments.get(0);
            setToken();
        }
    }

    /**
     * 已注册且已登录时上报token；登录前得到的regId由首页再次调用时上报
     */
    public static void setToken() {
        if (!TextUtils.isEmpty(mRegId) && AppService.getInstance().isLogined()) {
            AppService.getInstance().setPushToken(mRegId, null);
        }
    }
}
