/*
 * Runs the plug-in as the host would, with no app around it. It registers the plug-in from its
 * JSON file, making the hook and module by reflection, and attaches a WXSDKInstance on a
 * Robolectric Activity. Then it runs each line of the calls file in order. A call either opens a
 * page, whose WebView URL is printed, or gets one callback answer, which is printed.
 */
package com.quanovex.uni_alipay_auth_plug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.weex.AppHookProxy;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: does uni-app's part (Robolectric is the Android host). It loads the plug-in as
// src/main/assets/dcloud_uniplugins.json registers it, then calls the module's @JSMethod methods
// from the file named by -Dcalls, one "method {options}" a line, and prints each answer.
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    @Test
    public void run() throws Exception {
        // Only the first native plug-in and its first module are used.
        JSONObject plugin = JSON.parseObject(new String(Files.readAllBytes(
            Paths.get("src/main/assets/dcloud_uniplugins.json")), "UTF-8"))
            .getJSONArray("nativePlugins").getJSONObject(0);
        // hooksClass must name a class with a no-argument constructor that implements
        // AppHookProxy, or the cast or the lookup throws and the run stops.
        AppHookProxy hook = (AppHookProxy) Class.forName(plugin.getString("hooksClass"))
            .getDeclaredConstructor().newInstance();
        hook.onCreate(RuntimeEnvironment.getApplication());
        JSONObject module = plugin.getJSONArray("plugins").getJSONObject(0);
        Class<?> moduleClass = Class.forName(module.getString("class"));
        WXSDKEngine.DestroyableModule instance = (WXSDKEngine.DestroyableModule)
            moduleClass.getDeclaredConstructor().newInstance();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        instance.mWXSDKInstance = new WXSDKInstance(page);
        System.out.println("module " + module.getString("name") + ": " + moduleClass.getName());

        final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
        // The calls path comes from the "calls" system property and is resolved against the
        // working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // The name is the text before the first space: "auth {"authInfo":"x"}" gives name auth
            // and options {"authInfo":"x"}. A line with no space makes indexOf return -1, so
            // substring throws.
            final String name = line.substring(0, line.indexOf(' '));
            String options = line.substring(name.length() + 1);
            System.out.println("> " + name + " " + options);
            JSCallback callback = new JSCallback() {
                @Override
                public void invoke(Object data) {
                    answers.add("  callback of " + name + ": " + JSON.toJSONString(data));
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    invoke(data);
                }
            };
            // Only a public method taking exactly (JSONObject, JSCallback) is found; otherwise
            // NoSuchMethodException ends the run.
            Method method = moduleClass.getMethod(name, JSONObject.class, JSCallback.class);
            if (method.getAnnotation(JSMethod.class) == null) {
                System.out.println("  not a @JSMethod");
                continue;
            }
            method.invoke(instance, JSON.parseObject(options), callback);
            // A started Activity means the call opened a page, as h5Pay does, so no callback
            // answer is awaited for it.
            Intent started = shadowOf(page).getNextStartedActivity();
            if (started != null) {
                Activity opened = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                    .setup().get();
                WebView webView = (WebView) ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0);
                System.out.println("  started " + opened.getClass().getSimpleName() + ", its WebView loaded "
                    + shadowOf(webView).getLastLoadedUrl());
                continue;
            }
            // All calls share one queue, so an answer arriving after these 3 seconds is printed
            // under a later call, still labelled with its own method name.
            String answer = answers.poll(3, TimeUnit.SECONDS);
            System.out.println(answer != null ? answer : "  no answer came");
        }
    }
}
