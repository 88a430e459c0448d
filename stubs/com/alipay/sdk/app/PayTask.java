// Stand-in for the Alipay SDK's PayTask: paying needs the Alipay app, so this one answers unpaid (6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {
    /** Set only by a test's own call; null answers unpaid. */
    public static Map<String, String> answer;

    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo, unlike the SDK.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (answer != null) {
            return answer;
        }
        return Map.of("resultStatus", "6001", "result", "", "memo", "用户中途取消");
    }
}
