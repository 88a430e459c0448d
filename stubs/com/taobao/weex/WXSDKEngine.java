// Stand-in for uni-app's Weex engine: the base class of a module, whose page instance the host sets.
package com.taobao.weex;

public class WXSDKEngine {

    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
