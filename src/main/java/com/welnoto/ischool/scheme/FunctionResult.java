/*
 * Collects a result code, an optional message and named arguments, and serializes them as one JSON
 * object for the web page.
 */
package com.welnoto.ischool.scheme;

import com.welnoto.ischool.net.json.JSONObjectExtensions;

import org.json.JSONObject;

/**
 * function调用结果，以JSON交给网页：{"resultCode":0,"resultMsg":"",参数...}
 */
public class FunctionResult {

    private int mResultCode;
    private String mResultMsg;
    /**
     * getTextResults writes resultCode and resultMsg into this same object, so an argument with
     * either name is overwritten.
     */
    private final JSONObject mArgs = new JSONObject();

    public FunctionResult(int resultCode) {
        this(resultCode, null);
    }

    public FunctionResult(int resultCode, String resultMsg) {
        mResultCode = resultCode;
        mResultMsg = resultMsg;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        mResultMsg = resultMsg;
    }

    public void setArg(String name, Object value) {
        JSONObjectExtensions.putOpt(mArgs, name, value);
    }

    /**
     * A null message becomes "" so the key is present. Each call rewrites both keys in place and
     * returns the current state.
     */
    public String getTextResults() {
        JSONObjectExtensions.putOpt(mArgs, "resultCode", mResultCode);
        JSONObjectExtensions.putOpt(mArgs, "resultMsg", mResultMsg == null ? "" : mResultMsg);
        return mArgs.toString();
    }
}
