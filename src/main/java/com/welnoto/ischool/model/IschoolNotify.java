/*
 * One safe-campus entry or exit record: a type code, action text, an optional snapshot and a
 * timestamp.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 平安校园的进出记录
 */
public class IschoolNotify implements IJsonModel {
    /**
     * 1 进校，2 离校
     */
    public int mtype;
    public String action;
    /**
     * 抓拍图片，宿舍记录没有图片
     */
    public String image;
    public long createTs;
}
