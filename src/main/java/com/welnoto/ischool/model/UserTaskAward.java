package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 任务奖励
 */
public class UserTaskAward implements IJsonModel, Serializable {
}
