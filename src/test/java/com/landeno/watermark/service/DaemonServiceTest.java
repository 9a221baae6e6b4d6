/*
 * Checks the background service that the settings toggles start and stop. settings stores a
 * default device, so auto watermarking is enabled, and then clears any services started while
 * opening, so each click's start can be read alone. In the first test the service watches the
 * folders listed in listen_path and starts ProcessService for each new photo, not for other files.
 * The process helper then runs each of those starts. The other tests cover the ongoing
 * notification and the boot broadcast, which starts the service only when auto_run is set.
 */
package com.landeno.watermark.service;

import static com.landeno.watermark.Robo.idle;
import static com.landeno.watermark.Robo.markedCorner;
import static com.landeno.watermark.Robo.photo;
import static com.landeno.watermark.Robo.waitFor;
import static com.landeno.watermark.fragment.EditorFragmentTest.markColour;
import static com.landeno.watermark.service.ProcessServiceTest.process;
import static com.landeno.watermark.service.ProcessServiceTest.saveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.landeno.watermark.R;
import com.landeno.watermark.fragment.SettingsFragment;
import com.landeno.watermark.fragment.SettingsFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** Opens the settings with a default device stored. */
    private SettingsFragment settings() {
        // Without a default device the auto watermark row stays disabled.
        preferences.edit().putString("default_device_name", "HUAWEI P10").putInt("default_device_drawable", R.drawable.huawei_p10).commit();
        SettingsFragment settings = SettingsFragmentTest.open();
        shadowOf(app).clearStartedServices();
        return settings;
    }

    /** Clicks a preference and gives the start of the service that follows. */
    private Intent click(SettingsFragment settings, String key) {
        SettingsFragmentTest.click(settings, settings.findPreference(key));
        // Returns the next queued start, or null if the click started none.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void switchedOnItMarksEachNewPhotoOnceSwitchedOffNone() throws Exception {
        File listen = folder.newFolder("DCIM");
        File out = saveTo(new File(folder.getRoot(), "out"));
        // listen_path holds several folders joined by &; only the second receives photos, so the
        // watcher must cover each entry, not just the first.
        preferences.edit().putString("listen_path", folder.newFolder("Other").getPath() + "&" + listen.getPath()).commit();
        SettingsFragment settings = settings();
        Intent start = click(settings, "auto_watermark");
        assertEquals(DaemonService.ACTION_START, start.getAction());
        // Robolectric drives the service lifecycle directly; startCommand(0, 1) passes no flags
        // and start id 1.
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class, start).create().startCommand(0, 1);

        // A file that is not an image, written into the watched folder, must start no processing.
        Files.write(new File(listen, "notes.txt").toPath(), "not a photo".getBytes());
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg"}) {
            // Keeps more than a second between photos, and each photo is processed before the next
            // is written.
            Thread.sleep(1100);
            photo(new File(listen, name), 400, 300);
            // The watcher reacts off the test thread, so the test polls for the ProcessService
            // start and then runs it with process.
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            process();
        }
        Thread.sleep(300);
        idle();
        // Nothing else is queued after both photos, so each was handled once and the text file was
        // ignored.
        assertNull(shadowOf(app).peekNextStartedService());
        File[] saved = out.listFiles();
        // Two outputs, one per photo, and each must carry the device mark in corner 3.
        assertEquals(2, saved.length);
        for (File file : saved) {
            assertEquals(3, markedCorner(BitmapFactory.decodeFile(file.getPath()), markColour()));
        }

        Intent stop = click(settings, "auto_watermark");
        assertEquals(DaemonService.ACTION_STOP, stop.getAction());
        // Delivers the stop to the same service instance, with start id 2.
        daemon.withIntent(stop).startCommand(0, 2);
        photo(new File(listen, "IMG_3.jpg"), 400, 300);
        Thread.sleep(300);
        idle();
        // A photo written after the stop starts no processing.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void keepNotificationShowsAnOngoingNotificationAndOffRemovesIt() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SettingsFragment settings = settings();
        Intent show = click(settings, "keep_notification");
        assertEquals(DaemonService.ACTION_SHOW_NOTIFICATION, show.getAction());
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class, show).create().startCommand(0, 1);
        // The show action posts one notification flagged as ongoing, so the user cannot swipe it
        // away.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue((shadowOf(manager).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Intent hide = click(settings, "keep_notification");
        assertEquals(DaemonService.ACTION_HIDE_NOTIFICATION, hide.getAction());
        daemon.withIntent(hide).startCommand(0, 2);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void bootStartsTheDaemonOnlyWithAutoRun() {
        preferences.edit().putBoolean("keep_notification", true).putBoolean("auto_watermark", true).commit();
        // With auto_run unset, the boot broadcast starts nothing, even with both features switched
        // on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).peekNextStartedService());

        preferences.edit().putBoolean("auto_run", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The notification start is queued before the watcher start, so the order of these two
        // reads matters.
        assertEquals(DaemonService.ACTION_SHOW_NOTIFICATION, shadowOf(app).getNextStartedService().getAction());
        assertEquals(DaemonService.ACTION_START, shadowOf(app).getNextStartedService().getAction());
    }
}
