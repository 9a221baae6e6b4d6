/*
 * Shows the Smartisan entries from C in a vertical list under a toolbar whose navigation button
 * closes the screen.
 */
package com.landeno.watermark.i;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.landeno.watermark.BaseActivity;
import com.landeno.watermark.C;
import com.landeno.watermark.R;
import com.landeno.watermark.adapter.RecyclerViewAdapter;

/**
 锤子的所有标识*/
public class SmartisanActivity extends BaseActivity {
    /**
     * Lists C.SOURCE_SMARTISAN with C.NAME_SMARTISAN in the shared activity_device layout. The other
     * brand screens differ only in title and arrays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's own setup runs before this screen inflates its layout.
        super.onCreate(savedInstanceState);
        // Must precede the findViewById calls; without a content view both lookups return null and
        // the listener setup throws.
        setContentView(R.layout.activity_device);
        getWindow().setBackgroundDrawableResource(R.color.colorPrimaryDark);
        Toolbar mToolbar = findViewById(R.id.mToolbar);
        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes just this activity, returning to the screen below it in the back stack.
                finish();
            }
        });
        mToolbar.setTitle("SMARTISAN");
        // Passing false for reverseLayout keeps the first array entry at the top.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the Smartisan arrays, the recycler_factory row layout and the
        // VIEWTYPE_SOURCE flag.
        mRecyclerView.setAdapter(new RecyclerViewAdapter(this, R.layout.recycler_factory, C.SOURCE_SMARTISAN, C.NAME_SMARTISAN, RecyclerViewAdapter.VIEWTYPE_SOURCE));
    }
}
