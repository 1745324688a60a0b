/*
 * Copies the three known keys of a payment result map into strings, each defaulting to an empty
 * string.
 */
package com.ev123.util;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果 (键 resultStatus, result, memo).
 */
public class PayResult {

    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String key = entry.getKey();
            // Null values and missing keys both end up as "", and other keys are ignored, so the
            // getters never return null.
            String value = entry.getValue() == null ? "" : entry.getValue();
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
        }
    }

    /** 9000 成功, 8000 处理中, 4000 失败, 6001 取消, 6002 网络错误 */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // A map holding only resultStatus 9000 prints resultStatus={9000};memo={};result={}.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
