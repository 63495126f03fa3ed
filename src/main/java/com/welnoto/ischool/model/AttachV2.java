/*
 * Attachments parsed from JSON, grouped into lists of images, audios, videos and forwarded items,
 * each list's element type declared through @JsonList. Every class here is Serializable, so a
 * whole attachment set can be written with Java serialization.
 */
package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 附件信息（新版接口）
 */
public class AttachV2 implements IJsonModel, Serializable {
    @JsonList(itemType = Image.class)
    public List<Image> images;
    @JsonList(itemType = Audio.class)
    public List<Audio> audios;
    @JsonList(itemType = Video.class)
    public List<Video> videos;
    @JsonList(itemType = Forward.class)
    public List<Forward> forwards;

    public static class Image implements IJsonModel, Serializable {
        public String url;
        public int width;
        public int height;
    }

    public static class Audio implements IJsonModel, Serializable {
        public String url;
        public int duration;// 播放时长(秒)
        /**
         * 下载到本地后的文件路径
         */
        public String filePath;

        /**
         * Checks the disk on every call: true only when filePath is non-empty and a file exists
         * there now, so deleting the download makes it false again.
         */
        public boolean hasLocalCache() {
            return !TextUtils.isEmpty(filePath) && (new File(filePath)).exists();
        }
    }

    public static class Video implements IJsonModel, Serializable {
        public String url;
        public int width;
        public int height;
    }

    /**
     * 转发的内容
     */
    public static class Forward implements IJsonModel, Serializable {
        public String title;
        public String summary;
        public String avatar;
        /**
         * 点击打开的地址
         */
        public String uri;
    }
}
