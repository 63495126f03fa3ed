/*
 * An ApiResult that also carries a typed payload in data.
 */
package com.welnoto.ischool.api;

import com.welnoto.ischool.net.json.JsonIgnore;

/**
 * 带数据的接口调用结果
 */
public class ApiDataResult<T> extends ApiResult {
    @JsonIgnore
    public T data;
}
