/*
 * Opens the settings from the splash activity's navigation drawer and checks the preference
 * screen. The expected keys must exist, and auto watermarking must be enabled only once a default
 * device is stored. The about and license rows must act on a click. click and listenPath walk the
 * screen's root adapter, whose positions are what onItemClick takes. The daemon test reuses open
 * and click.
 */
package com.landeno.watermark.fragment;

import static com.landeno.watermark.Robo.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.landeno.watermark.R;
import com.landeno.watermark.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the settings from the drawer, as a user does. */
    public static SettingsFragment open() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Selecting the drawer's settings item places the fragment in mFrameLayout; idling lets
        // that transaction run before the lookup.
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.mFrameLayout);
    }

    /** Clicks a row of the settings list. */
    public static void click(SettingsFragment settings, Preference preference) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The row is found by identity in the root adapter, and its position there is what
        // onItemClick is given.
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                screen.onItemClick(null, null, i, 0);
                idle();
                return;
            }
        }
        // A preference the adapter does not list fails the test instead of being skipped.
        throw new AssertionError("no row for " + preference);
    }

    /** The preference that opens another screen through its intent. */
    public static Preference listenPath(SettingsFragment settings) {
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Returns the first row whose intent is set; the cast requires every item before it to
            // be a Preference.
            if (((Preference) rows.getItem(i)).getIntent() != null) return (Preference) rows.getItem(i);
        }
        throw new AssertionError("no listen path preference");
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // Depth-first search of the view tree; for a view that is not a group the loop condition
        // fails at once, so a leaf that is no WebView gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void settingsShowEveryPreferenceAndAutoWatermarkWaitsForADefaultDevice() {
        SettingsFragment settings = open();
        for (String key : new String[]{"save_path", "diy_logo", "diy_text", "keep_notification", "auto_run", "license"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        assertEquals("YWatermark v0.6.14(74)", settings.findPreference("about").getTitle().toString());
        // Disabled while no default device is stored.
        assertFalse(settings.findPreference("auto_watermark").isEnabled());

        // Stores a default device and opens a new settings screen, which must read it and enable
        // the row.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_device_name", "Lumia 950")
                .putInt("default_device_drawable", R.drawable.lumia_950).commit();
        assertTrue(open().findPreference("auto_watermark").isEnabled());
    }

    @Test
    public void aboutOpensItsUrlAndLicenseShowsTheBundledPage() throws Exception {
        SettingsFragment settings = open();
        click(settings, settings.findPreference("about"));
        // The about row starts a view intent, read from the application's queue of started
        // activities.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://repo.example/app", view.getDataString());

        click(settings, settings.findPreference("license"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The license dialog holds a WebView somewhere in its tree; the check reads the URL it
        // last loaded.
        assertEquals("file:///android_asset/LICENSE.html", shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl());
        // Reading one byte shows the bundled asset exists and is not empty.
        assertTrue(app.getAssets().open("LICENSE.html").read() > 0);
    }
}
