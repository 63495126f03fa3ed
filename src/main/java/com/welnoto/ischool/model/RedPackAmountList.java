package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 可选的红包金额
 */
public class RedPackAmountList implements IJsonModel, Serializable {
}
