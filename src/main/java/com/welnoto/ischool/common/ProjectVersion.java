package com.welnoto.ischool.common;

/**
 * 版本区分工具类
 * 百位数字区分产品系列，个位数字区分角色：0 教师、1 家长、2 校长
 */
public class ProjectVersion {
    public static final int PROJECT_VERSION_ISCHOOL_TEACHER = 0;
    public static final int PROJECT_VERSION_ISCHOOL_PARENT = 1;
    public static final int PROJECT_VERSION_ISCHOOL_MASTER = 2;

    public static final int PROJECT_VERSION_CMHSCHOOL_TEACHER = 100;
    public static final int PROJECT_VERSION_CMHSCHOOL_PARENT = 101;
    public static final int PROJECT_VERSION_CMHSCHOOL_MASTER = 102;

    public static final int PROJECT_VERSION_YXTSCHOOL_TEACHER = 200;
    public static final int PROJECT_VERSION_YXTSCHOOL_PARENT = 201;
    public static final int PROJECT_VERSION_YXTSCHOOL_MASTER = 202;

    public static final int PROJECT_VERSION_ZYSCHOOL_TEACHER = 300;
    public static final int PROJECT_VERSION_ZYSCHOOL_PARENT = 301;
    public static final int PROJECT_VERSION_ZYSCHOOL_MASTER = 302;

    /**
     * These checks return fixed values and never consult the constants above, so this build always
     * reports teacher and the series of isZYSCHOOL.
     */
    public static boolean isTeacher(){
        return true;
    }

    public static boolean isParent(){
        return false;
    }

    public static boolean isMaster(){
        return false;
    }

    public static boolean isZYSCHOOL(){
        return true;
    }

    public static boolean isYXTSCHOOL(){
        return false;
    }

    public static boolean isCMHSCHOOL(){
        return false;
    }

    public static boolean isISCHOOL(){
        return false;
    }

}
