/*
 * Plain record of one downloaded learn bag file, filled through the constructor with its name,
 * byte size, modification time and path; every field stays public and mutable.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

/**
 * 已下载的学习包文件
 */
public class FileModel {
    public String fileName;
    /**
     * 文件大小（字节）
     */
    public long size;
    /**
     * 最后修改时间（毫秒）
     */
    public long time;
    public String filePath;

    public FileModel(String fileName, long size, long time, String filePath) {
        this.fileName = fileName;
        this.size = size;
        this.time = time;
        this.filePath = filePath;
    }
}
