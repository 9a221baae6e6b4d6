/*
 * Checks the style screen against the default shared preferences. It fills the title and subtitle
 * fields from the stored diy_text, split at a literal backslash-n. Cancel and back both leave that
 * text untouched and report result code 4. The logo field clears diy_logo on a long press, and on
 * a tap stores the path of a photo picked through the chooser it starts. Each part builds a fresh
 * activity, so all three read the preferences written at the start.
 */
package com.landeno.watermark.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.landeno.watermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StyleActivityTest {
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cancelAndBackSaveNothingAndTheLogoFieldPicksOrClears() {
        // The Java literal holds a backslash followed by n, not a line break; the two fields must
        // show the parts before and after that two-character sequence.
        preferences.edit().putString("diy_text", "Keep\\nThis").putString("diy_logo", "/sdcard/old.png").commit();
        StyleActivity style = Robolectric.buildActivity(StyleActivity.class).setup().get();
        assertEquals("Keep", text(style, R.id.edit_title));
        assertEquals("This", text(style, R.id.edit_subtitle));
        ((EditText) style.findViewById(R.id.edit_title)).setText("Changed");
        style.findViewById(R.id.edit_text_cancel).performClick();
        // 4 is the code the screen sets when the user cancels; the title edited just before must
        // not be stored.
        assertEquals(4, shadowOf(style).getResultCode());

        StyleActivity back = Robolectric.buildActivity(StyleActivity.class).setup().get();
        ((EditText) back.findViewById(R.id.edit_title)).setText("Changed");
        back.onBackPressed();
        assertEquals(4, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
        // Still the original value after both the cancel and the back press, so neither path wrote
        // the changed title.
        assertEquals("Keep\\nThis", preferences.getString("diy_text", null));

        StyleActivity logo = Robolectric.buildActivity(StyleActivity.class).setup().get();
        // Clearing the stored logo first means the later assertions can only pass through the
        // result the picker hands back.
        logo.findViewById(R.id.edit_logo).performLongClick();
        assertFalse(preferences.contains("diy_logo"));
        logo.findViewById(R.id.edit_logo).performClick();
        Intent chooser = shadowOf(logo).getNextStartedActivityForResult().intent;
        // Answers the chooser with a file URI; the screen must store and show its plain path, not
        // the URI string.
        shadowOf(logo).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/Pictures/logo.png"))));
        assertEquals("/sdcard/Pictures/logo.png", preferences.getString("diy_logo", null));
        assertEquals("/sdcard/Pictures/logo.png", text(logo, R.id.edit_logo));
    }
}
