/*
 * Checks the brand list reached from the drawer, and one brand screen. Each of the 14 rows must
 * show the background colour held at its index in the colour table, and tapping a row must start
 * that brand's activity. The floating button must show a snackbar. A row on a brand screen must
 * start the editor with ACTION_EDIT and the tapped drawable. row scrolls each position into view
 * and waits for Glide, since a row's ImageView exists only once bound and its picture arrives
 * after loading.
 */
package com.landeno.watermark.fragment;

import static com.landeno.watermark.Robo.idle;
import static com.landeno.watermark.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landeno.watermark.C;
import com.landeno.watermark.R;
import com.landeno.watermark.activity.EditorActivity;
import com.landeno.watermark.activity.SplashActivity;
import com.landeno.watermark.i.SamsungActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SourceFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A load that an earlier test left unfinished holds this test's loads of the same picture in Glide. */
    @Before
    public void startGlideAfresh() {
        // tearDown drops Glide's shared instance, so each test starts with a new one.
        Glide.tearDown();
    }

    /** Scrolls a row into view and waits for Glide to show its picture. */
    static ImageView row(RecyclerView list, int position) throws InterruptedException {
        // Only rows in view have view holders, so the list scrolls and idles to lay them out;
        // otherwise findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        idle();
        // Each row's item view is itself the ImageView.
        final ImageView image = (ImageView) list.findViewHolderForAdapterPosition(position).itemView;
        waitFor(() -> image.getDrawable() != null);
        return image;
    }

    @Test
    public void sourceManagerListsTheBrandsAndOpensOne() throws InterruptedException {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        idle();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // 14 is the number of brands the list must show, and the same bound drives the colour
        // loop.
        assertEquals(14, list.getAdapter().getItemCount());
        for (int i = 0; i < 14; i++) {
            assertEquals(C.FACTORY_COLOR[i], ((ColorDrawable) row(list, i).getBackground()).getColor());
        }

        // Row 10 must open the brand screen that the next test builds.
        row(list, 10).performClick();
        assertEquals(SamsungActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.fab).performClick();
        idle();
        // The snackbar's text view is found by the design support library's resource id.
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("自定义功能将在几个版本后开启：）", snackbar.getText().toString());
    }

    @Test
    public void brandScreenOpensTheEditorWithTheTappedMark() throws InterruptedException {
        SamsungActivity brand = Robolectric.buildActivity(SamsungActivity.class).setup().get();
        RecyclerView list = brand.findViewById(R.id.mRecyclerView);
        assertEquals(C.SOURCE_SAMSUNG.length, list.getAdapter().getItemCount());

        // Row 1 of this brand's list maps to the drawable checked below, passed to the editor as
        // an int extra.
        row(list, 1).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(R.drawable.galaxy_note7_0, edit.getIntExtra(Intent.EXTRA_STREAM, 0));

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        // The editor's title shows the name that belongs to the tapped mark.
        assertEquals("GALAXY Note 7", ((TextView) editor.findViewById(R.id.mTitle)).getText().toString());
    }
}
