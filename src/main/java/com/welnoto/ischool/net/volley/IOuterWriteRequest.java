/*
 * VolleyHttpClient calls writeToStream instead of getBody for such POST requests.
 */
package com.welnoto.ischool.net.volley;

import java.io.OutputStream;

/**
 * 自行把请求体写入输出流的请求
 */
public interface IOuterWriteRequest {

    void writeToStream(OutputStream out);
}
