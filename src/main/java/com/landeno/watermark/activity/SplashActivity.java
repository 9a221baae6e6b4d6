/*
 * Main screen with a toolbar drawer toggle and a navigation drawer whose selection swaps the
 * fragment shown in mFrameLayout. The gallery item shows SourceFragment, the settings item shows
 * SettingsFragment, and every other item falls back to EditorFragment. The editor is added on
 * first creation only; after a recreation the fragment manager restores whatever was showing. Each
 * pick also copies the menu item's title into the mTitle header and closes the drawer.
 */
package com.landeno.watermark.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.landeno.watermark.BaseActivity;
import com.landeno.watermark.R;
import com.landeno.watermark.fragment.EditorFragment;
import com.landeno.watermark.fragment.SettingsFragment;
import com.landeno.watermark.fragment.SourceFragment;

/**
 * 主界面：侧滑菜单在编辑、素材管理与设置之间切换
 */
public class SplashActivity extends BaseActivity {
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mDrawerLayout = findViewById(R.id.mDrawerLayout);
        mNavigationView = findViewById(R.id.mNavigationView);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.mToolbar), R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(toggle);
        // Draws the toggle icon for the drawer's current open or closed state.
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment;
                if (item.getItemId() == R.id.nav_gallery) {
                    fragment = new SourceFragment();
                } else if (item.getItemId() == R.id.nav_settings) {
                    fragment = new SettingsFragment();
                } else {
                    // Any item id other than gallery or settings lands on the editor.
                    fragment = new EditorFragment();
                }
                getFragmentManager().beginTransaction().replace(R.id.mFrameLayout, fragment).commit();
                ((TextView) findViewById(R.id.mTitle)).setText(item.getTitle());
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // Returning true lets the drawer show this item as the selected one.
                return true;
            }
        });
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.mFrameLayout, new EditorFragment()).commit();
        }
    }

    /**
     * Exposed so callers can read or change which drawer item is checked.
     */
    public NavigationView getNavigationView() {
        return mNavigationView;
    }
}
