/*
 * Checks what the photo processing service saves and shares. Each test uses the editor helpers to
 * set up a photo, a corner, turns or a saved style before pressing save or share. process takes
 * the next queued service start and calls onHandleIntent on the test thread, so the service runs
 * exactly where a test calls process. saveTo points save_path at a temporary folder and grants
 * storage permissions, without which the service saves nothing. Shares are read back through the
 * content resolver, as a receiving app would read them.
 */
package com.landeno.watermark.service;

import static com.landeno.watermark.Robo.idle;
import static com.landeno.watermark.Robo.markedCorner;
import static com.landeno.watermark.Robo.near;
import static com.landeno.watermark.Robo.photo;
import static com.landeno.watermark.Robo.waitFor;
import static com.landeno.watermark.fragment.EditorFragmentTest.hasText;
import static com.landeno.watermark.fragment.EditorFragmentTest.iconColour;
import static com.landeno.watermark.fragment.EditorFragmentTest.markColour;
import static com.landeno.watermark.fragment.EditorFragmentTest.open;
import static com.landeno.watermark.fragment.EditorFragmentTest.pick;
import static com.landeno.watermark.fragment.EditorFragmentTest.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import com.landeno.watermark.R;
import com.landeno.watermark.activity.EditorActivity;
import com.landeno.watermark.fragment.EditorFragmentTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProcessServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots in a static cache, while each test here has its own cache dir. */
    @Before
    public void forgetSharedRoots() throws Exception {
        // Reflection reaches the private static map; clearing it makes FileProvider rebuild its
        // roots from this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Does the host's part for the next start of ProcessService. */
    public static void process() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails unless the next start targets ProcessService, so a stray start shows up here.
        assertEquals(ProcessService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread instead of on the IntentService
        // worker, so the output exists when process returns.
        Robolectric.buildIntentService(ProcessService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    public static File saveTo(File folder) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_path", folder.getPath() + File.separator).commit();
        // Grants both storage permissions; the last test shows that without them nothing is saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return folder;
    }

    @Test
    public void saveWritesTheFullSizePhotoWithTheMarkInTheCornerTurnedAndTheExif() throws Exception {
        File source = photo(folder.newFile("a.jpg"), 800, 600);
        // Writes a maker and a GPS latitude into the source, so the output can be checked for
        // copied EXIF.
        ExifInterface exif = new ExifInterface(source.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,14/1,0/1");
        exif.saveAttributes();
        File out = saveTo(new File(folder.getRoot(), "out"));
        final EditorActivity editor = open(source);
        // One corner press moves the mark from 3 to 0, and a right turn makes the 800 by 600 photo
        // portrait.
        editor.findViewById(R.id.set_water_position).performClick();
        editor.findViewById(R.id.rotateRight).performClick();
        // A preview height above 300 shows that the turn has finished.
        waitFor(() -> preview(editor).getHeight() > 300);
        editor.findViewById(R.id.action_done).performClick();
        process();

        File[] saved = out.listFiles();
        assertEquals(1, saved.length);
        // The name is P, five digits, a dash, six digits and .jpg.
        assertTrue(saved[0].getName(), saved[0].getName().matches("P\\d{5}-\\d{6}\\.jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
        // The full-size 800 by 600 photo, turned right, comes out 600 wide and 800 high, not at
        // the preview's size.
        assertEquals(600, bitmap.getWidth());
        assertEquals(800, bitmap.getHeight());
        assertEquals(0, markedCorner(bitmap, markColour()));
        // After a right turn the top band runs down the right edge; x = 597 is 3 pixels inside it
        // at mid height.
        assertTrue("the top band turns to the right", near(bitmap.getPixel(597, 400), Color.BLACK));
        ExifInterface copied = new ExifInterface(saved[0].getPath());
        assertEquals("Maker", copied.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("31/1,14/1,0/1", copied.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast asks the media scanner to index the saved file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(Uri.fromFile(saved[0]), broadcasts.get(broadcasts.size() - 1).getData());
        // The toast shows the saved file's path.
        assertEquals(saved[0].getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewlyPickedPhotoIsSavedWithItsOwnTurnsOnly() throws Exception {
        File out = saveTo(new File(folder.getRoot(), "out"));
        final EditorActivity editor = open(photo(folder.newFile("a.jpg"), 800, 600));
        // A right turn on the first photo, then a new pick; that turn must not carry over to the
        // second photo.
        editor.findViewById(R.id.rotateRight).performClick();
        waitFor(() -> preview(editor).getHeight() > preview(editor).getWidth());
        pick(editor, photo(folder.newFile("b.jpg"), 300, 500));
        // Two left turns on the 300 by 500 photo: landscape after the first, portrait again after
        // the second, which leaves it upside down.
        editor.findViewById(R.id.rotateLeft).performClick();
        waitFor(() -> preview(editor).getWidth() > preview(editor).getHeight());
        editor.findViewById(R.id.rotateLeft).performClick();
        waitFor(() -> preview(editor).getHeight() > preview(editor).getWidth());
        editor.findViewById(R.id.action_done).performClick();
        process();

        Bitmap bitmap = BitmapFactory.decodeFile(out.listFiles()[0].getPath());
        // The size matches the second photo, so the first photo and its turn were dropped.
        assertEquals(300, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
        // With 500 rows, y = 497 lies inside the band, which is now at the bottom.
        assertTrue("upside down: the band is at the bottom", near(bitmap.getPixel(150, 497), Color.BLACK));
    }

    @Test
    public void shareInTextModeDrawsTextAndIconIntoTheCacheAndSendsIt() throws Exception {
        File out = saveTo(new File(folder.getRoot(), "out"));
        EditorActivity editor = open(photo(folder.newFile("a.jpg"), 800, 600));
        EditorFragmentTest.saveStyle(editor, "Title", "Sub");
        editor.findViewById(R.id.action_share).performClick();
        process();

        // Shares are written as JPEGs into the external cache dir, not into the save folder.
        File[] shared = app.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, shared.length);
        Bitmap bitmap = sent();
        assertEquals(3, markedCorner(bitmap, iconColour()));
        // Text appears in rows 540 to 599 of the 600-row photo, its bottom tenth, and nowhere in
        // rows 0 to 499.
        assertTrue(hasText(bitmap, 540, 600));
        assertFalse(hasText(bitmap, 0, 500));
        // Sharing never creates the save folder.
        assertFalse(out.exists());
    }

    @Test
    public void shareWithTheDeviceMarkSendsThePhotoSoThatTheReceiverCanOpenIt() throws Exception {
        saveTo(new File(folder.getRoot(), "out"));
        open(photo(folder.newFile("a.jpg"), 800, 600)).findViewById(R.id.action_share).performClick();
        process();
        // Without a saved style the device mark appears, in corner 3.
        assertEquals(3, markedCorner(sent(), markColour()));
    }

    /** The photo handed to the share sheet, read through its stream as the receiving app reads it. */
    private Bitmap sent() throws Exception {
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share must grant read access to its URI, or the receiving app could not open it.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI is resolved through FileProvider, which is why its root cache is cleared before
        // each test.
        try (InputStream stream = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return BitmapFactory.decodeStream(stream);
        }
    }

    @Test
    public void aCustomLogoStaysInThePreviewAfterACornerPressAndInTheSavedPhoto() throws Exception {
        File out = saveTo(new File(folder.getRoot(), "out"));
        // A solid red 60 by 60 logo gives markedCorner a single colour to look for.
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File logo = folder.newFile("logo.png");
        try (FileOutputStream stream = new FileOutputStream(logo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // With diy_logo set, the saved style must draw this logo in the corner.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("diy_logo", logo.getPath()).commit();
        EditorActivity editor = open(photo(folder.newFile("a.jpg"), 800, 600));
        EditorFragmentTest.saveStyle(editor, "Title", "Sub");
        editor.findViewById(R.id.set_water_position).performClick();
        // The corner press moves the logo from 3 to 0, and it is still the red logo.
        assertEquals(0, markedCorner(preview(editor), Color.RED));
        editor.findViewById(R.id.action_done).performClick();
        process();
        assertEquals(0, markedCorner(BitmapFactory.decodeFile(out.listFiles()[0].getPath()), Color.RED));
    }

    @Test
    public void saveWithoutPhotoOrPermissionWritesNothing() throws Exception {
        File out = new File(folder.getRoot(), "out");
        // No permissions are granted here, unlike in saveTo.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("save_path", out.getPath()).commit();
        open(null).findViewById(R.id.action_done).performClick();
        // With no photo picked, the service answers with a toast and writes nothing.
        process();
        assertEquals("先选择图片 =_=", ShadowToast.getTextOfLatestToast());

        open(photo(folder.newFile("a.jpg"), 800, 600)).findViewById(R.id.action_done).performClick();
        process();
        // With a photo but no storage permission a different toast appears, and the save folder is
        // never made.
        assertEquals("未授予存储权限：（", ShadowToast.getTextOfLatestToast());
        assertFalse(out.exists());
    }
}
