package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 他人的提问列表
 */
public class QuestionOtherList implements IJsonModel, Serializable {
}
