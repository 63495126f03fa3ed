package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 访客
 */
public class Visitor implements IJsonModel, Serializable {
}
