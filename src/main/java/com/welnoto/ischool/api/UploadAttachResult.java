/*
 * Reads one uploaded file's entry from the attachment server's JSON array by position: index 0 is
 * the url, 1 the success flag and 2 rawInfo. fileId is derived from the url by AttachHelper.
 */
package com.welnoto.ischool.api;

import com.welnoto.ischool.util.AttachHelper;

import org.json.JSONArray;

/**
 * 附件服务器对一个上传文件的应答：[地址, 是否成功, 附件信息(JSON), ..., 错误信息]。
 * rawInfo是附件信息原文，发表内容时原样提交给接口
 */
public class UploadAttachResult {
    public String url;
    public boolean success;
    public String rawInfo;
    /**
     * 附件id：地址中 /get/ 之后的部分
     */
    public String fileId;

    public UploadAttachResult(JSONArray item) {
        // The opt getters do not throw here: a missing position yields an empty string or false.
        url = item.optString(0);
        success = item.optBoolean(1);
        rawInfo = item.optString(2);
        fileId = AttachHelper.getAttachUri(url);
    }
}
