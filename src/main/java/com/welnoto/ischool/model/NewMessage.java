package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 新消息通知
 */
public class NewMessage implements IJsonModel, Serializable {
}
