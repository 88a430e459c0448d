/*
 * Implements AppHookProxy with an empty onCreate, so application startup runs no code here.
 */
package com.quanovex.uni_alipay_auth_plug;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

public class AlipayAuhtInit implements AppHookProxy{

    @Override
    public void onCreate(Application application) {

    }
}
