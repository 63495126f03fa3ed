package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 问答排行榜
 */
public class TopCharts implements IJsonModel, Serializable {
}
