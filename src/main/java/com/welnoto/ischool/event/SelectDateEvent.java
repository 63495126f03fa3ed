package com.welnoto.ischool.event;

/**
 * 考勤页标题栏点了选择日期，由当前显示的页面弹出日期选择
 */
public class SelectDateEvent {
}
