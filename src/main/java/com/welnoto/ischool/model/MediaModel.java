package com.welnoto.ischool.model;

/**
 * 选取的图片或视频
 */
public class MediaModel {
}
