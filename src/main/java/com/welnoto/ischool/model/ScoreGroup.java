package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 成绩单汇总分组
 */
public class ScoreGroup implements IJsonModel, Serializable {
}
