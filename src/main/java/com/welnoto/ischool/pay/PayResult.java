/*
 * Holds the resultStatus, result and memo entries of a payment SDK result map; a null map leaves
 * all three null.
 */
package com.welnoto.ischool.pay;

import java.util.Map;

/**
 * 支付宝PayTask.payV2的返回结果
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A missing key also leaves its field null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    /**
     * "9000"支付成功，"8000"处理中，"6001"用户取消，"4000"支付失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
