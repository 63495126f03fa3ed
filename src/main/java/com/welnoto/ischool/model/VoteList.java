package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 问问列表
 */
public class VoteList implements IJsonModel, Serializable {
}
