package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 互动课堂里发红包的场景，用于获取红包金额和发红包
 */
public class RedpackMetadata implements IJsonModel, Serializable {
    public int scene;
    public String sceneInfo;

    /**
     * Without scene info there is nowhere to send a red packet.
     */
    public boolean isEmpty() {
        // TextUtils.isEmpty is true for both null and "", and scene is not checked.
        return TextUtils.isEmpty(sceneInfo);
    }
}
