// Stand-in for Huawei HMSAgent's ConnectHandler: the result of connecting to HMS (0 is success).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {

    void onConnect(int rst);
}
