/*
 * Bridges Weex JavaScript calls to the Alipay SDK for app payment, two authorization flows and an
 * H5 payment page, replying with JSON objects that carry code and msg fields. Payment and auth run
 * the SDK call on a new thread and reply from that thread. Login hands the SDK the
 * openAuthCallback field, which replies when the SDK calls it. Payment, login and auth each store
 * their callback in one shared field first, so a later reply goes to whichever of them was called
 * last.
 */
package com.quanovex.uni_alipay_auth_plug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AlipayAuhtPlug  extends WXSDKEngine.DestroyableModule {

    /**
     * Overwritten by every Payment, login and auth call, including calls that then fail
     * validation. It is read later from worker threads, openAuthCallback and setURL, so
     * overlapping calls all report to the latest caller.
     */
    private JSCallback _jsCallback;
    /**
     * Set by login, even to an empty value, and copied into the success result that
     * openAuthCallback builds.
     */
    private String appid;


    @JSMethod(uiThread = true)
    public void Payment(final JSONObject options, JSCallback jsCallback) {
        _jsCallback=jsCallback;
        final String orderInfo = options.getString("orderInfo");
        Log.i("userinfo====",String.valueOf(orderInfo));
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                // The Weex instance context must be an Activity, or this cast throws on the worker
                // thread and no reply is sent.
                PayTask alipay = new PayTask((Activity)mWXSDKInstance.getContext());
                Map<String, String> rawResult=alipay.payV2(orderInfo, true);
                PayResult payResult = new PayResult(rawResult);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                JSONObject resp = new JSONObject();
                // Status 6001 is passed through as the code. Status 9000 is parsed below. Any
                // other status becomes the code, with the PayResult text as msg.
                if(resultStatus.equals("6001")){
                    resp.put("code","6001");
                    resp.put("msg","支付操作已取消");
                    resp.put("result","");
                    _jsCallback.invokeAndKeepAlive(resp);
                }else if(resultStatus.equals("9000")){
                    resp.put("code","9000");
                    resp.put("msg","支付成功");
                    Log.i("userinfo==resultInfo=",resultInfo);
                    try {
                        // If resultInfo is not valid JSON, control jumps to the catch, which still
                        // sends code 9000 but with no result key.
                        org.json.JSONObject ret = new org.json.JSONObject(resultInfo);
                        Log.i("userinfo==ret==",ret.toString());
                        // optJSONObject gives null for an absent key, so either block, both or
                        // neither can run. With neither, resp has no result key.
                        org.json.JSONObject appPayResponse = ret.optJSONObject("alipay_trade_app_pay_response");
                        org.json.JSONObject tradePayResponse = ret.optJSONObject("alipay_trade_pay_response");
                        JSONObject result=new JSONObject();
                        // Each getString throws on a missing field and jumps to the catch. In that
                        // case resp carries a result only if this block already stored it.
                        if(appPayResponse!=null){
                            result.put("code",appPayResponse.getString("code"));//	网关返回码
                            result.put("msg",appPayResponse.getString("msg"));//网关返回码描述
                            result.put("app_id",appPayResponse.getString("app_id"));
                            result.put("auth_app_id",appPayResponse.getString("auth_app_id"));
                            result.put("charset",appPayResponse.getString("charset"));
                            result.put("timestamp",appPayResponse.getString("timestamp"));
                            result.put("out_trade_no",appPayResponse.getString("out_trade_no"));//商家网站唯一订单号
                            result.put("total_amount",appPayResponse.getString("total_amount"));
                            result.put("trade_no",appPayResponse.getString("trade_no"));
                            result.put("seller_id",appPayResponse.getString("seller_id"));
                            // The signature fields sit at the top level of ret, beside the
                            // response object rather than inside it.
                            result.put("sign",ret.getString("sign"));
                            result.put("sign_type",ret.getString("sign_type"));
                            resp.put("result",result);
                        }
                        // Writes into the same result map as the app-pay block, so when both
                        // objects are present, shared keys such as code, msg, out_trade_no,
                        // total_amount, trade_no and sign end up holding the trade-pay values.
                        if(tradePayResponse!=null){
                            result.put("code",tradePayResponse.getString("code"));//	网关返回码
                            result.put("msg",tradePayResponse.getString("msg"));//网关返回码描述
                            result.put("auth_trade_pay_mode",tradePayResponse.getString("auth_trade_pay_mode"));
                            result.put("buyer_logon_id",tradePayResponse.getString("buyer_logon_id"));
                            result.put("buyer_pay_amount",tradePayResponse.getString("buyer_pay_amount"));
                            result.put("buyer_user_id",tradePayResponse.getString("buyer_user_id"));
                            result.put("gmt_payment",tradePayResponse.getString("gmt_payment"));
                            result.put("invoice_amount",tradePayResponse.getString("invoice_amount"));
                            result.put("out_trade_no",tradePayResponse.getString("out_trade_no"));//商家网站唯一订单号
                            result.put("point_amount",tradePayResponse.getString("point_amount"));
                            result.put("sign",ret.getString("sign"));
                            result.put("receipt_amount",tradePayResponse.getString("receipt_amount"));
                            result.put("total_amount",tradePayResponse.getString("total_amount"));
                            result.put("trade_no",tradePayResponse.getString("trade_no"));
                            resp.put("result",result);
                        }
                        // There is one reply per success, sent after both optional blocks have
                        // run.
                        _jsCallback.invokeAndKeepAlive(resp);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        _jsCallback.invokeAndKeepAlive(resp);
                    }

                }else{
                    resp.put("code",resultStatus);
                    resp.put("msg",payResult.toString());
                    resp.put("result","");
                    _jsCallback.invokeAndKeepAlive(resp);
                }
            }
        };
        // The thread is neither kept nor joined, so nothing waits on it.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }



    @JSMethod(uiThread = true)
    public void login(final JSONObject options, JSCallback jsCallback) {
            // The callback is stored before validation, so an empty appid still replaces the
            // callback held for earlier calls.
            _jsCallback=jsCallback;
            Map<String, Object> bizParams = new HashMap<String, Object>();
            appid=options.getString("appid");
            JSONObject resp = new JSONObject();
            // An empty appid is rejected with a one-shot invoke and code 2 before any SDK call is
            // made.
            if(TextUtils.isEmpty(appid)){
                resp.put("code","2");
                resp.put("msg","支付宝应用AppID 必填");
                jsCallback.invoke(resp);
                return;
            }
            // The appid is joined straight into the query string of the authorization URL, which
            // is passed to the SDK under the "url" key.
            bizParams.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + appid + "&scope=auth_user&state=init");
            String packageName= mWXSDKInstance.getContext().getPackageName();
            Log.i("openAuthCallback=包名=",packageName);
            // Completion is reported only through openAuthCallback, which replies on the stored
            // callback.
            new OpenAuthTask((Activity)mWXSDKInstance.getContext()).execute(
                packageName, OpenAuthTask.BizType.AccountAuth,
                bizParams, openAuthCallback, false);
    }

    /**
     * Maps SDK results to the codes used here. 9000 with "OK" gives 0 when the bundle has no
     * mqpCallbackNow value, and 1 when it has one. 5000 gives 3, 4001 gives 4 and 4000 gives 5.
     * Any other resultCode sends an empty object.
     */
    final OpenAuthTask.Callback openAuthCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String resultMsg, Bundle result) {
            // bundleToString accepts a null bundle, so this log line works even without a result.
            Log.i("openAuthCallback==", resultCode + "==" + resultMsg + "===" + bundleToString(result));
            JSONObject resp=new JSONObject();
            if(resultCode==9000&&resultMsg.equals("OK")){
                String mqpCallbackNow=result.getString("mqpCallbackNow");
                if(TextUtils.isEmpty(mqpCallbackNow)){
                    resp.put("code","0");
                    resp.put("msg","授权成功");
                    JSONObject data=new JSONObject();
                    data.put("auth_code",result.getString("auth_code"));
                    data.put("scope",result.getString("scope"));
                    data.put("state",result.getString("state"));
                    data.put("result_code",result.getString("result_code"));
                    // The appid comes from the shared field, so it reflects the most recent login
                    // call.
                    data.put("app_id",appid);
                    resp.put("result",data);
                }else {
                    if(!TextUtils.isEmpty(mqpCallbackNow)) {
                        resp.put("code", "1");
                        resp.put("msg", "用户取消授权");
                        resp.put("result","");
                    }
                }
            }else{
                if(resultCode==5000){
                    resp.put("code","3");
                    resp.put("msg","3s 内快速发起了多次支付 / 授权调用。稍后重试即可。");
                    resp.put("result","");
                }
                if(resultCode==4001){
                    resp.put("code","4");
                    resp.put("msg","用户未安装支付宝 App");
                    resp.put("result","");
                }
                if(resultCode==4000){
                    resp.put("code","5");
                    resp.put("msg","其它错误，如参数传递错误");
                    resp.put("result","");
                }
            }
            // A single reply covers every branch, including unmatched codes where resp is still
            // empty.
            _jsCallback.invokeAndKeepAlive(resp);
        }
    };


    /**
     * The field is static, so it is shared by every module instance; setURL reports whatever value
     * it holds.
     */
    private static String certify_id;

      @JSMethod(uiThread = true)
      public void setURL(JSONObject options, JSCallback jsCallback) {
        // An empty url returns with no reply at all.
        String url=options.getString("url");
          Log.i("AlipayAuhtPlug","=="+ "setURL" + "====="+url);
          if (TextUtils.isEmpty(url)) {
              return;
          }
          if (url.indexOf("alipayAuth")>0) {
              Log.i("AlipayAuhtPlug","=="+ "certify_id===" + certify_id);
              JSONObject resp=new JSONObject();
              resp.put("code","0");
              resp.put("msg","用户验证身份完成");
              resp.put("certify_id",certify_id);
              (_jsCallback != null ? _jsCallback : jsCallback).invokeAndKeepAlive(resp);

          }
      }




    @JSMethod(uiThread = true)
    public void auth(final JSONObject options, JSCallback jsCallback) {

        _jsCallback=jsCallback;
        JSONObject resp = new JSONObject();
        final String authInfo=options.getString("authInfo");
        Log.i("openAuth==authInfo", String.valueOf(authInfo));
        // A missing authInfo gets a one-shot reply with code 2, and no thread is started.
        if(TextUtils.isEmpty(authInfo)) {
                resp.put("code","2");
                resp.put("msg","授权信息 authInfo 必填");
                jsCallback.invoke(resp);
                return;
        }
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask对象
                AuthTask authTask = new AuthTask((Activity)mWXSDKInstance.getContext());
                // Like payV2, this call runs on the worker thread, and the result is read once it
                // returns.
                final Map<String, String> result=authTask.authV2(authInfo, true);
                AuthResult authResult = new AuthResult(result, true);
                String resultInfo = authResult.getResult();// 同步返回需要验证的信息
                String resultStatus = authResult.getResultStatus();
                JSONObject resp = new JSONObject();
                // Unlike Payment, cancel (6001) is reported as code 1 and success (9000) as code
                // 0. Other statuses pass through unchanged as the code.
                if (resultStatus.equals("6001")) {
                    resp.put("code", "1");
                    resp.put("msg", "用户取消授权");
                    _jsCallback.invokeAndKeepAlive(resp);

                } else if (resultStatus.equals("9000")) {
                    resp.put("code", "0");
                    resp.put("msg", "授权成功");
                    // The success text is a query string, converted to flat JSON by
                    // getJsonStrByQueryUrl.
                    resp.put("result",getJsonStrByQueryUrl(resultInfo));
                    _jsCallback.invokeAndKeepAlive(resp);
                }else {
                    resp.put("code",resultStatus);
                    resp.put("msg",authResult.toString());
                    _jsCallback.invokeAndKeepAlive(resp);
                }

            }
        };

        // The thread is started and not tracked.
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }


    @JSMethod(uiThread = true)
    public void h5Pay(final JSONObject options, JSCallback jsCallback) {
        // The url is not stored in the shared callback field, and no reply is sent on the success
        // path.
        JSONObject resp = new JSONObject();
        String url=options.getString("url");
        if(TextUtils.isEmpty(url)){
            resp.put("code","1");
            resp.put("msg","包含支付宝支付的网站 url 必填");
            jsCallback.invoke(resp);
            return;
        }else {
            // This static switch applies to every WebView in the process, not only the one the new
            // activity opens.
            WebView.setWebContentsDebuggingEnabled(false);
            // The url travels to the new activity as the "url" extra in the bundle.
            Intent intent =new Intent(mWXSDKInstance.getContext(), H5PayDemoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }



    // 将包含由query=param组合而成的组合url转化为json格式
    public static JSONObject getJsonStrByQueryUrl(String params) {
        // A null params throws here. An empty string yields an empty object, because its single
        // piece has no '='.
        String[] paramArr = params.split("&");
        JSONObject resultMap = new JSONObject();
        for (int i = 0; i < paramArr.length; i++) {
            // The limit of -1 keeps trailing empty strings, so "d=" splits into ["d", ""] and
            // stores d as "" instead of being dropped.
            String[] kvArr = paramArr[i].split("=", -1);

            // 非法返回结果做忽略处理
            if (kvArr.length < 2) {
                continue;
            }

            String key = kvArr[0];
            String value = kvArr[1];
            // Extra '=' signs are joined back into the value. For example, "a=1&b=x=y&c&d=" gives
            // {a:"1", b:"x=y", d:""}, with "c" skipped.
            if (kvArr.length > 2) {
                for (int j = 2; j < kvArr.length; j++) {
                    value += "=" + kvArr[j];
                }
            }
            // A repeated key keeps its last value, since put replaces the earlier one.
            resultMap.put(key, value);
        }
        return resultMap;
    }

    /**
     * Builds one "key=>value" line per entry for the log in openAuthCallback. A null bundle gives
     * the text "null".
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }

        return sb.toString();
    }
    /**
     * Releases nothing, so the stored callback and appid stay as they were.
     */
    @Override
    public void destroy() {

    }
}
