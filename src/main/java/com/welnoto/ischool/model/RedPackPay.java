package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 红包支付结果
 */
public class RedPackPay implements IJsonModel, Serializable {
}
