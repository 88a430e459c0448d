// Stand-in for uni-app's Weex engine: the JavaScript callback that the host hands to a module method.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
