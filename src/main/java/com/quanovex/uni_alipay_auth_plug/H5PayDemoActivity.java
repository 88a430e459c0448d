/*
 * Activity that fills its screen with a JavaScript-enabled WebView and loads the page named by the
 * launching Intent's "url" extra.
 */
package com.quanovex.uni_alipay_auth_plug;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 在 WebView 中打开包含支付宝支付的网站 (Intent 的 url)
public class H5PayDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
