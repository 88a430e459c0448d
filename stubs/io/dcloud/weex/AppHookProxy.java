// Stand-in for uni-app's Android host (DCloud): the app-start hook that a plug-in's hooksClass implements.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
