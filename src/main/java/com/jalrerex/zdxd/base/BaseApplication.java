/*
 * Stores the application Context in a static field for code with no page of its own, and sets up
 * the image loader once when the process starts.
 */
package com.jalrerex.zdxd.base;

import android.app.Application;
import android.content.Context;

import com.jalrerex.zdxd.utils.ImageLoaderUtils;

public class BaseApplication extends Application {

    /**
     * 应用的 Context,供没有页面的地方(如 UserManager)使用
     */
    public static Context baseApplicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplicationContext = getApplicationContext();
        ImageLoaderUtils.initImageLoader(this);
    }
}
