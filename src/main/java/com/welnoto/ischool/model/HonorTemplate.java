/*
 * An honor icon template: an id and the icon it uses.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 荣誉图标模板
 */
public class HonorTemplate implements IJsonModel {
    public int id;
    public String icon;
}
