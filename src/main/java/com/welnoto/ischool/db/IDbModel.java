package com.welnoto.ischool.db;

/**
 * 映射到数据表的模型，表名为类名
 */
public interface IDbModel {
}
