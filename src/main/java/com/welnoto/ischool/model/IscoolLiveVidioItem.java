/*
 * One campus camera, given by a display name and its url.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 平安校园的摄像头
 */
public class IscoolLiveVidioItem implements IJsonModel {
    public String name;
    public String url;
}
