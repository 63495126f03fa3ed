package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 新手任务结果（回答问题后返回）
 */
public class NoviceTaskBase implements IJsonModel, Serializable {
}
