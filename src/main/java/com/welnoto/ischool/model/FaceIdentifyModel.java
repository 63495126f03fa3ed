/*
 * Gson maps the face-recognition reply onto these fields by name, and each recognized person
 * carries only a uid.
 */
package com.welnoto.ischool.model;

import java.util.List;

/**
 * 人脸识别服务的应答（Gson 解析）
 */
public class FaceIdentifyModel {
    /**
     * 0 表示识别成功
     */
    public int errno;
    /**
     * 识别出的人
     */
    public List<ItemBean> list;

    public static class ItemBean {
        public long uid;
    }
}
