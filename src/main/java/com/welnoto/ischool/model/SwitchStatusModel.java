package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 开关状态
 */
public class SwitchStatusModel implements IJsonModel, Serializable {
}
