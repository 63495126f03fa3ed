package com.welnoto.ischool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mzxztech.ziyanshuyuanteacher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zyschool_teacher";
  public static final int VERSION_CODE = 197;
  public static final String VERSION_NAME = "9.2.5";
  public static final String API = "https://www.academy-site.example";
  public static final String APP = "https://download.academy-site.example";
  public static final String ATT = "https://att.academy-site.example";
  public static final int CHANNEL = 2803;
  public static final String DOMAIN = "academy-site.example";
  public static final int PROJECT_VERSION = 300;
  public static final String WX_SHARE_APP_ID = "xxx";
  public static final String XM_PUSH_APP_ID = "YOUR_XM_PUSH_APP_ID";
  public static final String XM_PUSH_APP_KEY = "YOUR_XM_PUSH_APP_KEY";
}
