/*
 * Robolectric tests that call AlipayAuhtPlug's methods the way the uni-app host does: a
 * WXSDKInstance built on a live Activity, and a Recorder callback that queues each answer. Before
 * each call a test sets the static answer field of PayTask, AuthTask or OpenAuthTask to choose
 * what the SDK returns. It then reads the next answer, waiting up to 5 seconds. After each test
 * those fields go back to null, so a later test gets the default SDK answers. The tests check the
 * reported code strings, the messages and the flattened result fields.
 */
package com.quanovex.uni_alipay_auth_plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Drives the module as uni-app's host does: mWXSDKInstance on an Activity, a callback that records each answer.
@RunWith(RobolectricTestRunner.class)
public class AlipayAuhtPlugTest {

    // A JSCallback as the host hands it in, recording each answer.
    private static class Recorder implements JSCallback {
        /**
         * A blocking queue lets answer() wait for an answer delivered from any thread.
         */
        final BlockingQueue<JSONObject> answers = new LinkedBlockingQueue<JSONObject>();

        @Override
        public void invoke(Object data) {
            // Every answer must be a JSONObject; anything else throws here and fails the test.
            answers.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive answers are recorded the same way, so the tests do not care which of the
            // two the plug uses.
            invoke(data);
        }
    }

    private final Recorder callback = new Recorder();
    /**
     * Shares the main recorder's queue; setURL's own recorder keeps a separate one.
     */
    private final BlockingQueue<JSONObject> answers = callback.answers;
    private Activity activity;
    private AlipayAuhtPlug plug;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so it can start other
        // activities, as h5Pay needs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plug = new AlipayAuhtPlug();
        plug.mWXSDKInstance = new WXSDKInstance(activity);
    }

    @After
    public void resetStandIns() {
        // Static fields outlive a test in the same JVM; clearing them restores the SDK's default
        // answers.
        PayTask.answer = null;
        AuthTask.answer = null;
        OpenAuthTask.answer = null;
    }

    private JSONObject answer() throws InterruptedException {
        // poll gives null after the timeout, and the assertion turns a missing answer into a
        // failure instead of a hang.
        JSONObject answer = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    private static JSONObject options(String key, String value) {
        return new JSONObject().fluentPut(key, value);
    }

    private JSONObject loginAnswer(int code, String msg, Bundle result) throws InterruptedException {
        // The SDK callback is answered at once with the given code, message and bundle, in place
        // of a real Alipay round trip.
        OpenAuthTask.answer = cb -> cb.onResult(code, msg, result);
        plug.login(options("appid", "2021001"), callback);
        return answer();
    }

    @Test
    public void loginNeedsAnAppidAndReportsTheMissingAlipayApp() throws Exception {
        // An empty appid is answered with code "2".
        plug.login(options("appid", ""), callback);
        assertEquals("2", answer().getString("code"));
        // With no answer set, OpenAuthTask reports 4001, which the test expects to see as code "4"
        // with the not-installed message.
        plug.login(options("appid", "2021001"), callback);
        JSONObject answer = answer();
        assertEquals("4", answer.getString("code"));
        assertEquals("用户未安装支付宝 App", answer.getString("msg"));
    }

    @Test
    public void loginMapsEachAuthResult() throws Exception {
        Bundle granted = new Bundle();
        granted.putString("auth_code", "AC1");
        granted.putString("scope", "auth_user");
        granted.putString("state", "init");
        granted.putString("result_code", "SUCCESS");
        // 9000 with an auth_code is expected as code "0", with each bundle entry copied and app_id
        // taken from the login options ("2021001").
        JSONObject answer = loginAnswer(9000, "OK", granted);
        assertEquals("0", answer.getString("code"));
        JSONObject result = answer.getJSONObject("result");
        assertEquals("AC1", result.getString("auth_code"));
        assertEquals("auth_user", result.getString("scope"));
        assertEquals("init", result.getString("state"));
        assertEquals("SUCCESS", result.getString("result_code"));
        assertEquals("2021001", result.getString("app_id"));

        Bundle cancelled = new Bundle();
        // A 9000 whose bundle holds only mqpCallbackNow counts as cancelled (code "1"); 5000 maps
        // to "3" and 4000 to "5".
        cancelled.putString("mqpCallbackNow", "true");
        assertEquals("1", loginAnswer(9000, "OK", cancelled).getString("code"));
        assertEquals("3", loginAnswer(5000, "", null).getString("code"));
        assertEquals("5", loginAnswer(4000, "", null).getString("code"));
    }

    @Test
    public void setURLAnswersThroughTheLoginCallbackOnlyForAlipayAuth() throws Exception {
        Recorder setURLCallback = new Recorder();
        // with no call before it, its own callback gets the answer
        plug.setURL(options("url", "https://example.com/return?alipayAuth=1"), setURLCallback);
        // poll() here does not wait, so the answer must already be there when setURL returns.
        assertEquals("0", setURLCallback.answers.poll().getString("code"));
        plug.login(options("appid", "2021001"), callback);
        // Consumes the login answer so the queue is empty before the setURL checks.
        answer();
        plug.setURL(options("url", "https://example.com/return"), setURLCallback);
        // A return URL without alipayAuth must produce no answer on the login callback.
        assertNull(answers.poll());
        plug.setURL(options("url", "https://example.com/return?alipayAuth=1"), setURLCallback);
        JSONObject answer = answer();
        // With alipayAuth present after a login, the answer goes to the login callback and none to
        // setURL's own.
        assertNull(setURLCallback.answers.poll());
        assertEquals("0", answer.getString("code"));
        assertEquals("用户验证身份完成", answer.getString("msg"));
    }

    private static Map<String, String> answer(String status, String result) {
        // Map.of rejects null values, so a test passes "" where a result is empty.
        return Map.of("resultStatus", status, "result", result, "memo", "M");
    }

    // A gateway answer as PayTask gives it: each field's value is its name with "1".
    private static String payResponse(String name, String... fields) {
        JSONObject response = new JSONObject();
        for (String field : fields) {
            // For example payResponse("r", "code") gives
            // {"r":{"code":"code1"},"sign":"S","sign_type":"RSA2"}.
            response.put(field, field + "1");
        }
        return new JSONObject().fluentPut(name, response).fluentPut("sign", "S").fluentPut("sign_type", "RSA2")
            .toJSONString();
    }

    private JSONObject pay(Map<String, String> answer) throws InterruptedException {
        PayTask.answer = answer;
        plug.Payment(options("orderInfo", "app_id=2021001&biz_content=x"), callback);
        return answer();
    }

    @Test
    public void paymentReportsCancelFailureAndEachSuccessResponse() throws Exception {
        // A null answer makes PayTask return its default 6001, which the test expects with the
        // cancel message.
        JSONObject cancelled = pay(null);
        assertEquals("6001", cancelled.getString("code"));
        assertEquals("支付操作已取消", cancelled.getString("msg"));

        JSONObject failed = pay(answer("4000", ""));
        assertEquals("4000", failed.getString("code"));
        assertEquals("resultStatus={4000};memo={M};result={}", failed.getString("msg"));

        String[] appPay = {"code", "msg", "app_id", "auth_app_id", "charset", "timestamp", "out_trade_no",
            "total_amount", "trade_no", "seller_id"};
        // On success every field of the inner response, plus sign and sign_type from the outer
        // object, is expected flat in result.
        JSONObject paid = pay(answer("9000", payResponse("alipay_trade_app_pay_response", appPay)));
        assertEquals("9000", paid.getString("code"));
        JSONObject result = paid.getJSONObject("result");
        for (String field : appPay) {
            assertEquals(field + "1", result.getString(field));
        }
        assertEquals("S", result.getString("sign"));
        assertEquals("RSA2", result.getString("sign_type"));

        String[] tradePay = {"code", "msg", "auth_trade_pay_mode", "buyer_logon_id", "buyer_pay_amount",
            "buyer_user_id", "gmt_payment", "invoice_amount", "out_trade_no", "point_amount", "receipt_amount",
            "total_amount", "trade_no"};
        result = pay(answer("9000", payResponse("alipay_trade_pay_response", tradePay))).getJSONObject("result");
        for (String field : tradePay) {
            assertEquals(field + "1", result.getString(field));
        }
        assertEquals("S", result.getString("sign"));

        // a success whose response lacks a field is still reported
        JSONObject partial = pay(answer("9000", payResponse("alipay_trade_app_pay_response", "code")));
        assertEquals("9000", partial.getString("code"));
    }

    private JSONObject auth(Map<String, String> answer) throws InterruptedException {
        AuthTask.answer = answer;
        plug.auth(options("authInfo", "apiname=com.alipay.account.auth&app_id=2021001"), callback);
        return answer();
    }

    @Test
    public void authNeedsAuthInfoAndMapsEachStatus() throws Exception {
        // An empty authInfo is answered with code "2"; the default 6001 from AuthTask maps to "1";
        // 4000 passes through unchanged.
        plug.auth(options("authInfo", ""), callback);
        assertEquals("2", answer().getString("code"));
        assertEquals("1", auth(null).getString("code"));
        assertEquals("4000", auth(answer("4000", "")).getString("code"));

        JSONObject granted = auth(answer("9000",
            "success=true&auth_code=\"A1\"&result_code=200&user_id=208&sign=\"c2=ln=\""));
        assertEquals("0", granted.getString("code"));
        JSONObject result = granted.getJSONObject("result");
        assertEquals("true", result.getString("success"));
        assertEquals("A1", result.getString("auth_code"));
        assertEquals("200", result.getString("result_code"));
        assertEquals("208", result.getString("user_id"));
        assertEquals("c2=ln=", result.getString("sign"));
    }

    @Test
    public void h5PayNeedsAUrlAndOpensItInAWebView() throws Exception {
        // h5Pay with an empty url is answered with code "1".
        plug.h5Pay(options("url", ""), callback);
        assertEquals("1", answer().getString("code"));

        plug.h5Pay(options("url", "https://example.com/pay"), callback);
        // Robolectric records the started Intent instead of launching it, so the test reads it
        // back here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5PayDemoActivity.class.getName(), started.getComponent().getClassName());
        // Building the page from that Intent hands its url extra to onCreate.
        H5PayDemoActivity page = Robolectric.buildActivity(H5PayDemoActivity.class, started).setup().get();
        // setContentView made the WebView the only child of the content frame.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/pay", shadowOf(webView).getLastLoadedUrl());
        // Opening the page sends no answer to the callback.
        assertNull(answers.poll());
    }
}
