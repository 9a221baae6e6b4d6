/*
 * Base activity that requests a garbage collection when created and on every window focus change,
 * and on Back requests one and finishes without the default back handling.
 */
package com.landeno.watermark;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 释放资源
 */

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        System.gc();
        finish();
    }
}
