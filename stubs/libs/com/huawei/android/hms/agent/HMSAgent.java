// Stand-in for Huawei HMSAgent (HMS push): there are no Huawei Mobile Services here, so connecting
// and asking for a push token both answer that HMS is not available.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    public static final int HMS_NOT_AVAILABLE = -1000;

    public static void init(Application app) {
    }

    public static void destroy() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(HMS_NOT_AVAILABLE);
    }

    public static final class Push {

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(HMS_NOT_AVAILABLE);
        }
    }
}
