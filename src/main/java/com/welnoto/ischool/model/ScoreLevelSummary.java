package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 学生成绩等级统计
 */
public class ScoreLevelSummary implements IJsonModel, Serializable {
}
