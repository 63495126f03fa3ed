/*
 * Popup ad settings: an id, a type code, whether a close button shows, and a showCloseButtonTime
 * value.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 弹窗广告
 */
public class PopupAd implements IJsonModel, Serializable {
    public long aid;
    /**
     * 1 登录后弹窗，3 班级弹窗
     */
    public int type;
    public boolean showCloseButton;
    public int showCloseButtonTime;
}
