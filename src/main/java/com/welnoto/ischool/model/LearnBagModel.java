/*
 * Holds a page of study-pack files, each with a title, a send time, a size in bytes and a file
 * url.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * 学习包（分页）
 */
public class LearnBagModel implements IJsonModel {
    @JsonList(itemType = LearnBagItem.class)
    public List<LearnBagItem> data;

    public static class LearnBagItem implements IJsonModel {
        public String title;
        /**
         * Kept as text, unlike the numeric timestamps in the other models.
         */
        public String send_time;
        /**
         * 文件大小（字节）
         */
        public long size;
        public String file_url;
    }
}
