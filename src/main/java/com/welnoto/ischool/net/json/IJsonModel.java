package com.welnoto.ischool.net.json;

/**
 * 可由JsonMappingManager从JSON填充的数据模型
 */
public interface IJsonModel {
}
