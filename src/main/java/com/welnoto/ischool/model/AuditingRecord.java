/*
 * Join request still awaiting audit: applicant name, mobile and creation time.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 待审核的入班申请
 */
public class AuditingRecord implements IJsonModel {
    public long id;
    public String realname;
    public String mobile;
    public long createTs;
}
