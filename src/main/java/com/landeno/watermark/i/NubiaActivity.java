/*
 * Shows one full-screen list. It inflates activity_device, paints the window with
 * colorPrimaryDark, sets a fixed toolbar title and fills a vertical RecyclerView through
 * RecyclerViewAdapter in its source view type. The toolbar's navigation button finishes the
 * activity.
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

public class NubiaActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        getWindow().setBackgroundDrawableResource(R.color.colorPrimaryDark);
        Toolbar mToolbar = findViewById(R.id.mToolbar);
        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);

        // Navigation just closes this screen and returns to whatever started it.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mToolbar.setTitle("NUBIA");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Gives the adapter both this screen's SOURCE_ and NAME_ arrays from C, with
        // recycler_factory as the row layout.
        mRecyclerView.setAdapter(new RecyclerViewAdapter(this, R.layout.recycler_factory, C.SOURCE_NUBIA, C.NAME_NUBIA, RecyclerViewAdapter.VIEWTYPE_SOURCE));
    }
}
