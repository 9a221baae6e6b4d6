/*
 * Robolectric test of the folder list that settings opens: it launches the activity from the
 * intent SettingsFragment starts, checks the DCIM default, adds folders by answering the toolbar's
 * chooser with photo Uris, and removes one by long press. Assertions read both the list rows and
 * the '&'-joined listen_path preference, so the two must stay in step.
 */
package com.landeno.watermark.activity;

import static com.landeno.watermark.Robo.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.landeno.watermark.R;
import com.landeno.watermark.fragment.SettingsFragment;
import com.landeno.watermark.fragment.SettingsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** Picks a photo through the toolbar's add item; null is a cancelled pick. */
    private void pick(PathActivity activity, String photo) {
        Toolbar toolbar = activity.findViewById(R.id.mToolbar);
        // Clicks the first child of each ActionMenuView in the toolbar, which is where the add
        // item is rendered.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) ((ActionMenuView) toolbar.getChildAt(i)).getChildAt(0).performClick();
        }
        // The activity must have started a chooser for a result; the result is delivered directly
        // with receiveResult instead of running a real picker.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A null photo sends RESULT_CANCELED with no data, covering the cancel path.
        shadowOf(activity).receiveResult(chooser, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                photo == null ? null : new Intent().setData(Uri.fromFile(new java.io.File(photo))));
        // Runs posted main-thread work so the list and preference reflect the result before
        // assertions.
        idle();
    }

    private static String row(RecyclerView list, int position) {
        // Expects the row's item view itself to be a TextView and the position to be laid out;
        // otherwise this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void listenPathsOpenFromSettingsAndAddAndRemoveFolders() {
        SettingsFragment settings = SettingsFragmentTest.open();
        SettingsFragmentTest.click(settings, SettingsFragmentTest.listenPath(settings));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PathActivity.class.getName(), open.getComponent().getClassName());
        PathActivity activity = Robolectric.buildActivity(PathActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // With listen_path unset the list holds just the public DCIM folder.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(dcim, row(list, 0));

        pick(activity, "/sdcard/DCIM/Camera/IMG_1.jpg");
        pick(activity, "/sdcard/Pictures/Shots/S_2.jpg");
        // Each pick adds the photo's parent folder, for example .../Camera/IMG_1.jpg gives
        // /sdcard/DCIM/Camera, appended after DCIM in pick order.
        assertEquals(dcim + "&/sdcard/DCIM/Camera&/sdcard/Pictures/Shots", preferences.getString("listen_path", null));
        assertEquals("/sdcard/Pictures/Shots", row(list, 2));

        pick(activity, null);
        // A cancelled pick leaves the three folders unchanged.
        assertEquals(3, list.getAdapter().getItemCount());

        // Long-pressing row 1 must remove the Camera folder from both the list and the preference.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        idle();
        assertEquals(dcim + "&/sdcard/Pictures/Shots", preferences.getString("listen_path", null));
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
