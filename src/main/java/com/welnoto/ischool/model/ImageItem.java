/*
 * Pairs an image id with the local photo path to upload.
 */
package com.welnoto.ischool.model;

/**
 * 待上传的图片
 */
public class ImageItem {
    public String ImageId;
    public String PhotoPath;
}
