/*
 * Status fields shared by API replies. The no-argument constructor leaves resultCode at 0, so a
 * default-built result reads as success, and the two-argument constructor sets the code and
 * message directly.
 */
package com.welnoto.ischool.api;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 接口调用结果：resultCode为0表示成功，否则resultMsg为服务器给出的原因
 */
public class ApiResult implements IJsonModel {
    public int resultCode;
    public String resultMsg;
    /**
     * 服务器处理请求的时间（秒）
     */
    public long timestamp;

    public ApiResult() {
    }

    public ApiResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
