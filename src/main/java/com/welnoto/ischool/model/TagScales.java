package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 成长标签统计
 */
public class TagScales implements IJsonModel, Serializable {
}
