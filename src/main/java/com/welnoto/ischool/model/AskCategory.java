/*
 * Q&A category with id and name; being Serializable, it can be put into an Intent extra.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 问答分类
 */
public class AskCategory implements IJsonModel, Serializable {
    public int id;
    public String name;
}
