/*
 * Camera server address from JSON, given as an IP string and a port number.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * 摄像头服务器
 */
public class CameraServerModel implements IJsonModel {
    public String ip;
    public int port;
}
