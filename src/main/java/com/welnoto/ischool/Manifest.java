package com.welnoto.ischool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * The permission name is prefixed with the application id and must match the declared
     * permission.
     */
    public static final String MIPUSH_RECEIVE = "com.mzxztech.ziyanshuyuanteacher.permission.MIPUSH_RECEIVE";
  }
}
