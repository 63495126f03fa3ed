package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 抢到的红包
 */
public class RedpackInfo implements IJsonModel, Serializable {
    /**
     * "1" 图标，"2" 礼物
     */
    public String type;
    /**
     * 抢到的图标数
     */
    public String grabCount;
    /**
     * 礼物名称
     */
    public String title;
    /**
     * 礼物图片
     */
    public String image;
}
