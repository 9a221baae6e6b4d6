/*
 * Static holder for the application context, set once by App.onCreate; getContext returns null if
 * read before that.
 */
package com.landeno.watermark.util;

import android.content.Context;

/**
 * 持有Application的Context，由App在启动时设置
 */
public class ContextHolder {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
