package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class StudentScoreMsgList implements IJsonModel, Serializable {
}
