// Stand-in for the Alipay SDK's AuthTask: signing in needs the Alipay app, so this one answers not given (6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    /** Set only by a test's own call; null answers that the sign-in was not given. */
    public static Map<String, String> answer;

    public AuthTask(Activity activity) {
    }

    /**
     * Ignores isShowLoading, unlike the SDK.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        if (answer != null) {
            return answer;
        }
        return Map.of("resultStatus", "6001", "result", "", "memo", "用户中途取消");
    }
}
