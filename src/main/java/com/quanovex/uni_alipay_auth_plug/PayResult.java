/*
 * Wraps the three entries of a payment result map as fields that a subclass may rewrite, and
 * formats them as one string for a message.
 */
package com.quanovex.uni_alipay_auth_plug;

import java.util.Map;

// PayTask.payV2 的返回结果: resultStatus, result, memo
public class PayResult {
    protected String resultStatus;
    protected String result;
    protected String memo;

    /**
     * A key absent from the map leaves its field null.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Each value sits in braces, so a 4000 failure with an empty result reads
        // "resultStatus={4000};memo={M};result={}".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
