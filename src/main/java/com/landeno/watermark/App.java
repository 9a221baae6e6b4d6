/*
 * Stores the application context in ContextHolder when the process starts, before activities,
 * services and receivers are created.
 */
package com.landeno.watermark;

import android.app.Application;

import com.landeno.watermark.util.ContextHolder;

/**
 * 在任何地方读取C之前设置ContextHolder
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.init(this);
    }
}
