package com.quanovex.uni_alipay_auth_plug;

import java.util.Map;

// AuthTask.authV2 的返回结果, 与支付结果同样由 resultStatus, result, memo 组成
public class AuthResult extends PayResult {

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        // Only values quoted whole lose their quotes, so sign="c2=ln=" becomes sign=c2=ln= and
        // keeps its inner = signs.
        if (removeBrackets && result != null) {
            // 去掉 result 中各值外的引号, 如 auth_code="..." 变为 auth_code=...
            result = result.replaceAll("(^|&)([^=&]*)=\"([^\"]*)\"(?=&|$)", "$1$2=$3");
        }
    }
}
