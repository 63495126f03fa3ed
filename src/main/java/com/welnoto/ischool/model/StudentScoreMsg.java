package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 学生成绩消息
 */
public class StudentScoreMsg implements IJsonModel, Serializable {
}
