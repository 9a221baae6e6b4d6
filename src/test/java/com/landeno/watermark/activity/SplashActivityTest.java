/*
 * Robolectric tests of the launcher screen's two start-up paths. Without a saved default device a
 * dialog titled 未设置默认设备 appears and its positive button opens the source manager; with one saved,
 * the header shows the device name and DaemonService receives its commands. Each test stores only
 * the preferences its path needs.
 */
package com.landeno.watermark.activity;

import static com.landeno.watermark.Robo.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.landeno.watermark.R;
import com.landeno.watermark.fragment.SourceFragment;
import com.landeno.watermark.service.DaemonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Also checks that the launcher intent resolves to SplashActivity, so a launcher change in the
     * manifest fails here first.
     */
    private SplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void withoutDefaultDeviceTheDialogOpensTheSourceManager() {
        // A start with no action asks the same.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The dialog appears during setup even for a plain intent with no action.
        assertEquals("未设置默认设备", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        SplashActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("未设置默认设备", shadowOf(dialog).getTitle());

        // The positive button must switch to SourceFragment, check nav_gallery and set the header
        // to 素材管理, the same result a drawer pick gives.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.mFrameLayout) instanceof SourceFragment);
        assertEquals(R.id.nav_gallery, activity.getNavigationView().getCheckedItem().getItemId());
        assertEquals("素材管理", ((TextView) activity.findViewById(R.id.mTitle)).getText().toString());
    }

    @Test
    public void withDefaultDeviceTheEditorLoadsAndStartsTheDaemon() {
        // Saves the default device name and drawable together, with auto_watermark on so that the
        // daemon commands asserted below are sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_device_name", "HUAWEI P10")
                .putInt("default_device_drawable", R.drawable.huawei_p10).putBoolean("auto_watermark", true).commit();
        SplashActivity activity = launch();
        assertEquals("HUAWEI P10", ((TextView) activity.findViewById(R.id.mTitle)).getText().toString());
        // Order matters: the notification command comes first, HIDE because no notification
        // preference was stored, and START follows, the same order BootReceiver uses.
        assertEquals(DaemonService.ACTION_HIDE_NOTIFICATION, shadowOf(app).getNextStartedService().getAction());
        assertEquals(DaemonService.ACTION_START, shadowOf(app).getNextStartedService().getAction());
    }
}
