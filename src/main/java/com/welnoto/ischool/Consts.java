/*
 * Holds fixed connection settings, process names and relative web paths used elsewhere in the app;
 * only the two process-name concatenations are derived from other values.
 */
package com.welnoto.ischool;

public class Consts {
    public static final String IM_HOST = "192.168.11.215";
    public static final int IM_PORT = 2016;

    public static final String PROCESS_NAME = "com.mzxztech.ziyanshuyuanteacher";
    /**
     * The remote and push-service names are PROCESS_NAME plus a colon suffix, so changing
     * PROCESS_NAME renames all three together.
     */
    public static final String PROCESS_NAME_REMOTE = PROCESS_NAME + ":remote";
    public static final String PROCESS_NAME_PUSHSERVICE = PROCESS_NAME + ":pushservice";

    public static final String API_SERVICE_ABOUT = "/deploy/html/about";        // 关于
    public static final String API_SERVICE_HELP = "/deploy/html/help";         // 帮助
    public static final String API_SERVICE_FEEDBACK = "/deploy/html/advice";     // 反馈意见
    public static final String API_PRIVACY = "/deploy/html/statement";    // 隐私声明
    public static final String API_STUDENT_EVENT_MINE = "/webview/webview_login/activities/index/mactivity?action=my"; // 学生我的活动
    public static final String API_USER_PROTOCOL = "/deploy/html/agreement";            // 用户协议

}
