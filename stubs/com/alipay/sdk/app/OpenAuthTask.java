// Stand-in for the Alipay SDK's OpenAuthTask: account auth needs the Alipay app, which this machine lacks,
// so the callback gets 4001 at once.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;
import java.util.function.Consumer;

public class OpenAuthTask {
    /** Set only by a test's own call; null answers 4001 (no Alipay app). */
    public static Consumer<Callback> answer;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String resultMsg, Bundle result);
    }

    public OpenAuthTask(Activity activity) {
    }

    /**
     * Ignores scheme, bizParams and isShowLoading, unlike the SDK.
     */
    public void execute(String scheme, BizType bizType, Map<String, Object> bizParams, Callback callback,
                        boolean isShowLoading) {
        if (answer != null) {
            answer.accept(callback);
        } else {
            callback.onResult(4001, "未安装支付宝 App", null);
        }
    }
}
