/*
 * One honor, given by its id, name and icon.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 荣誉
 */
public class Honor implements IJsonModel {
    public long id;
    public String name;
    public String icon;
}
