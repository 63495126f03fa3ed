/*
 * Describes one micro course: its id, title, poster, lecturer, category, introduction, the
 * viewer's like flag and an optional video.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 微课
 */
public class MicroCourse implements IJsonModel, Serializable {
    public long id;
    public String title;
    /**
     * 封面图
     */
    public String poster;
    /**
     * 主讲人
     */
    public String lecturerName;
    public String categoryName;
    public String introduction;
    /**
     * 当前用户是否已点赞
     */
    public boolean isPraise;
    /**
     * 视频，没有视频时为null
     */
    public MediaInfo mediaInfo;

    /**
     * Holds the video url and its thumbnail url.
     */
    public static class MediaInfo implements IJsonModel, Serializable {
        public String url;
        public String thumbUrl;
    }
}
