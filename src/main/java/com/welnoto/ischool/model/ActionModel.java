/*
 * Holder for ActionItem, a JSON record with an id, a snapshot image, text content and a creation
 * timestamp.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 拥堵检测
 */
public class ActionModel {

    /**
     * 一条检测记录
     */
    public static class ActionItem implements IJsonModel {
        public long id;
        /**
         * 抓拍图片
         */
        public String image;
        public String content;
        public long createTs;
    }
}
