/*
 * Processed join request: applicant name and mobile, whether it passed, and the audit time.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 已审核的入班申请
 */
public class AuditedRecord implements IJsonModel {
    public long id;
    public String realname;
    public String mobile;
    public boolean passed;
    public long auditTs;
}
