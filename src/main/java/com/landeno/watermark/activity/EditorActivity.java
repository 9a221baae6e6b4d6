/*
 * Hosts the editor fragment in its own screen; the fragment is added only on a fresh start,
 * because after recreation the fragment manager restores the one already there.
 */
package com.landeno.watermark.activity;

import android.os.Bundle;

import com.landeno.watermark.BaseActivity;
import com.landeno.watermark.R;
import com.landeno.watermark.fragment.EditorFragment;

/**
 * 素材页点击设备后，以ACTION_EDIT打开的编辑器
 */
public class EditorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.mFrameLayout, new EditorFragment()).commit();
        }
    }
}
