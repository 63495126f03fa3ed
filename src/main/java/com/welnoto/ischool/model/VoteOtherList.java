package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 他人的问问列表
 */
public class VoteOtherList implements IJsonModel, Serializable {
}
