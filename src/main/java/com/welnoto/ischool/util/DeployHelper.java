/*
 * Holds the server addresses and channel as mutable statics, set from BuildConfig when the class
 * loads and replaced by the setters for the rest of the process. Nothing is written to storage, so
 * a restart returns to the BuildConfig values.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.BuildConfig;

/**
 * 服务器地址。默认取BuildConfig的配置，登录返回的部署信息可以改写
 */
public class DeployHelper {
    private static String mAPI = BuildConfig.API;
    private static String mATT = BuildConfig.ATT;
    private static String mAPP = BuildConfig.APP;
    private static String mDomain = BuildConfig.DOMAIN;
    private static int mChannel = BuildConfig.CHANNEL;

    public static String getAPI() {
        return mAPI;
    }

    /**
     * Takes effect for every later getAPI call; the value is stored without any check.
     */
    public static void setAPI(String api) {
        mAPI = api;
    }

    public static String getATT() {
        return mATT;
    }

    public static void setATT(String att) {
        mATT = att;
    }

    public static String getAPP() {
        return mAPP;
    }

    public static void setAPP(String app) {
        mAPP = app;
    }

    public static String getDomain() {
        return mDomain;
    }

    public static void setDomain(String domain) {
        mDomain = domain;
    }

    public static int getChannel() {
        return mChannel;
    }

    public static void setChannel(int channel) {
        mChannel = channel;
    }
}
