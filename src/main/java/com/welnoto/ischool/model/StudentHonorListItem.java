package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 学生荣誉
 */
public class StudentHonorListItem implements IJsonModel, Serializable {
}
