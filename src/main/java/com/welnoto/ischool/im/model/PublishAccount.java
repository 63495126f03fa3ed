/*
 * Holds the fields of a public account, keyed by pid through its DbDataPrimaryKey annotation; this
 * is the pid that PublishMessage carries in from.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 公众号
 */
@DbDataPrimaryKey("pid")
public class PublishAccount implements IJsonModel, IDbModel, Serializable {
    public long pid;
    public String name;
    public String logo;
    public String introduction;
}
