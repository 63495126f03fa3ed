package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 开关状态
 */
public class SwitchStatusModel implements IJsonModel, Serializable {
    /**
     * 平安校园提醒："on" 或 "off"，同 setSwitchStatus 的 ischool 参数
     */
    public String ischool;
}
