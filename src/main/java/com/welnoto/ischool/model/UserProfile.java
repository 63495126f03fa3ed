/*
 * Keeps a user profile as its raw JSON text instead of as parsed fields.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户资料，原样保存供网页读取
 */
@JsonCustomFill
public class UserProfile implements IJsonModel, Serializable {
    /**
     * 资料的JSON文本
     */
    @JsonIgnore
    public String raw;

    /**
     * Turns the whole parsed object back into text; raw is left out of normal filling, so this is
     * the only place here that sets it.
     */
    private void onAfterFillJsonModel(JSONObject json) {
        raw = json.toString();
    }
}
