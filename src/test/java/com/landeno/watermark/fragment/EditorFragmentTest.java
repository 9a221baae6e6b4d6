/*
 * Drives the editor screen end to end and offers static helpers that the service tests reuse. open
 * builds the editor from an edit intent carrying a title and a drawable id, and pick feeds it a
 * photo through the chooser started by a long press. saveStyle walks the style screen and returns
 * result code 3 to the editor. The tests then read the preview bitmap and compare pixels, with the
 * mark and icon colours taken from pixel 0,0 of their drawables. Order matters, because the
 * corner, the turns and the saved style all persist in the same editor between steps.
 */
package com.landeno.watermark.fragment;

import static com.landeno.watermark.Robo.idle;
import static com.landeno.watermark.Robo.markedCorner;
import static com.landeno.watermark.Robo.near;
import static com.landeno.watermark.Robo.photo;
import static com.landeno.watermark.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.landeno.watermark.R;
import com.landeno.watermark.activity.EditorActivity;
import com.landeno.watermark.activity.StyleActivity;
import com.landeno.watermark.util.LandenoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditorFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** Opens the editor as a brand screen does and, for a photo, picks it by long-pressing the preview. */
    public static EditorActivity open(File photo) {
        // EXTRA_STREAM carries a drawable resource id, not a URI; the editor takes it as the
        // device mark.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).setAction(Intent.ACTION_EDIT)
                .putExtra(Intent.EXTRA_TITLE, "HUAWEI P10").putExtra(Intent.EXTRA_STREAM, R.drawable.huawei_p10);
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        // A null photo leaves the editor with nothing picked, which the save test relies on.
        if (photo != null) pick(activity, photo);
        return activity;
    }

    /** Picks a photo by long-pressing the preview. */
    public static void pick(EditorActivity activity, File photo) {
        activity.findViewById(R.id.edit_space).performLongClick();
        // The long press starts a chooser for result; answering that same intent is what routes
        // the file URI back to the editor.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Idles so the work the result triggers has run before the caller reads the preview.
        idle();
    }

    /** Saves a title and subtitle on the style screen that the text button opens, and hands its result back. */
    public static void saveStyle(EditorActivity editor, String title, String subtitle) {
        editor.findViewById(R.id.set_text).performClick();
        Intent style = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The style screen is built from the intent the editor started, so it sees the same extras
        // as in the real flow.
        StyleActivity activity = Robolectric.buildActivity(StyleActivity.class, style).setup().get();
        ((EditText) activity.findViewById(R.id.edit_title)).setText(title);
        ((EditText) activity.findViewById(R.id.edit_subtitle)).setText(subtitle);
        activity.findViewById(R.id.edit_text_ok).performClick();
        // 3 is the code for a confirmed style; the style screen's own test shows that cancel gives
        // 4.
        assertEquals(3, shadowOf(activity).getResultCode());
        // The result data is null, so the editor must take the saved style from preferences, where
        // diy_text was written.
        shadowOf(editor).receiveResult(style, 3, null);
        idle();
    }

    public static int markColour() {
        // The drawable's corner pixel stands for the whole mark when the preview is searched.
        return LandenoUtil.getBitmap(R.drawable.huawei_p10).getPixel(0, 0);
    }

    public static int iconColour() {
        return LandenoUtil.getBitmap(R.drawable.watermark_icon).getPixel(0, 0);
    }

    /** Whether some pixel near white, the text's colour, lies in the band of the given rows. */
    public static boolean hasText(Bitmap bitmap, int top, int bottom) {
        // Scans rows top to bottom minus one and stops at the first near-white pixel; an empty
        // band, where top is not below bottom, gives false.
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (near(bitmap.getPixel(x, y), Color.WHITE)) return true;
            }
        }
        return false;
    }

    /** The editor's preview as it is shown now. */
    public static Bitmap preview(Activity activity) {
        // The casts require the preview to be an ImageView holding a BitmapDrawable; any other
        // drawable throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_space)).getDrawable()).getBitmap();
    }

    @Test
    public void pickedPhotoShowsTheMarkThatTheCornerButtonMovesClockwise() throws Exception {
        EditorActivity editor = open(photo(folder.newFile("a.jpg"), 800, 600));
        // A freshly picked photo shows the mark in corner 3; each press of the position button
        // steps it through 0, 1, 2, 3, so the fourth press returns it to the start.
        assertEquals(3, markedCorner(preview(editor), markColour()));
        for (int corner : new int[]{0, 1, 2, 3}) {
            editor.findViewById(R.id.set_water_position).performClick();
            assertEquals(corner, markedCorner(preview(editor), markColour()));
        }

        // Stores the opened mark's title and drawable id as the default device, which enables auto
        // watermarking in the settings.
        editor.findViewById(R.id.set_default_device).performClick();
        assertEquals("HUAWEI P10", preferences.getString("default_device_name", null));
        assertEquals(R.drawable.huawei_p10, preferences.getInt("default_device_drawable", 0));
        assertEquals(app.getString(R.string.already_default), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateTurnsThePreviewAndKeepsTheMarkInItsCorner() throws Exception {
        // A landscape 800 by 400 photo makes a turn visible as the preview's height exceeding its
        // width.
        final EditorActivity editor = open(photo(folder.newFile("a.jpg"), 800, 400));
        editor.findViewById(R.id.rotateLeft).performClick();
        // The turn completes asynchronously, so the test polls until the preview changes shape.
        waitFor(() -> preview(editor).getHeight() > preview(editor).getWidth());
        Bitmap left = preview(editor);
        // After a left turn the top band lies along the left edge; x = 2 at mid height falls
        // inside it.
        assertTrue("the top band turns to the left", near(left.getPixel(2, left.getHeight() / 2), Color.BLACK));
        // The mark is drawn after the turn, so it stays in corner 3 instead of turning with the
        // photo.
        assertEquals(3, markedCorner(left, markColour()));

        editor.findViewById(R.id.rotateRight).performClick();
        waitFor(() -> preview(editor).getWidth() > preview(editor).getHeight());
        assertTrue("the band turns back to the top", near(preview(editor).getPixel(preview(editor).getWidth() / 2, 2), Color.BLACK));
        assertEquals(3, markedCorner(preview(editor), markColour()));

        // Two presses before the first turn is shown turn the preview twice.
        editor.findViewById(R.id.rotateRight).performClick();
        editor.findViewById(R.id.rotateRight).performClick();
        // Left then right restores the original, and two more right turns make it upside down,
        // putting the band 3 pixels above the bottom edge.
        waitFor(() -> near(preview(editor).getPixel(preview(editor).getWidth() / 2, preview(editor).getHeight() - 3), Color.BLACK));
    }

    @Test
    public void leavingTheEditorWhileATurnRunsThrowsNothing() throws Exception {
        // Collects exceptions from any thread; the copy-on-write list allows adds from a worker
        // while the test reads it.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide handler for the length of the test; the finally block restores
        // it so later tests keep the usual behaviour.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            EditorActivity editor = open(photo(folder.newFile("a.jpg"), 800, 600));
            saveStyle(editor, "Title", "Sub");
            // The turn waits for the assets, where it reads the style's icon, until the editor has gone.
            synchronized (app.getAssets()) {
                // The click happens inside the lock, so the turn cannot finish before the fragment
                // is removed.
                editor.findViewById(R.id.rotateRight).performClick();
                // Gives the turn time to start and reach the blocked read.
                Thread.sleep(300);
                // commitNow removes the fragment synchronously, while the turn is still held by
                // the lock.
                editor.getFragmentManager().beginTransaction().remove(editor.getFragmentManager().findFragmentById(R.id.mFrameLayout)).commitNow();
            }
            // Leaves time for the released turn to finish after the fragment is gone, and to throw
            // if it would.
            Thread.sleep(500);
            // Comparing the list's string puts any thrown exception into the failure message.
            assertEquals("[]", thrown.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aFileThatIsNoPhotoLeavesThePickedOneInPlace() throws Exception {
        EditorActivity editor = open(photo(folder.newFile("a.jpg"), 800, 600));
        // An empty file named notes.txt cannot be decoded; the earlier photo must remain, so the
        // corner button still steps the mark from 3 to 0.
        pick(editor, folder.newFile("notes.txt"));
        editor.findViewById(R.id.set_water_position).performClick();
        assertEquals(0, markedCorner(preview(editor), markColour()));
    }

    @Test
    public void savedStyleShowsTextAndIconUntilTheNextPress() throws Exception {
        EditorActivity editor = open(photo(folder.newFile("a.jpg"), 800, 600));
        saveStyle(editor, "Title", "Sub");
        // The title and subtitle are joined with a literal backslash-n, the form the style screen
        // splits.
        assertEquals("Title\\nSub", preferences.getString("diy_text", null));
        Bitmap styled = preview(editor);
        assertEquals(3, markedCorner(styled, iconColour()));
        // Text is sought in the bottom tenth of the preview's rows.
        assertTrue(hasText(styled, styled.getHeight() * 9 / 10, styled.getHeight()));

        // The next press of the text button shows the device mark again; the style screen it
        // starts is left unanswered here.
        editor.findViewById(R.id.set_text).performClick();
        assertEquals(3, markedCorner(preview(editor), markColour()));
    }
}
