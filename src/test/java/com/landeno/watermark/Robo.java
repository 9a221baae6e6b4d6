package com.landeno.watermark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helpers: the main looper, waiting for other threads, and photos made for a test. */
public final class Robo {
    private Robo() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Glide, FileObserver and worker threads deliver late). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static final int GREY = 0xFF808080;

    /** A grey JPEG with a black band along its top eighth, so that a turn shows. */
    public static File photo(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        new Canvas(bitmap).drawRect(0, 0, width, height / 8, new Paint());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Whether a pixel is within JPEG noise of a colour. */
    public static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 24 && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    /** The only corner (0 top left, clockwise) whose inner pixel has the colour; -1 for none, -2 for several. */
    public static int markedCorner(Bitmap bitmap, int color) {
        int inset = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 65 + 3;
        int[][] points = {{inset, inset}, {bitmap.getWidth() - 1 - inset, inset},
                {bitmap.getWidth() - 1 - inset, bitmap.getHeight() - 1 - inset}, {inset, bitmap.getHeight() - 1 - inset}};
        int found = -1;
        for (int corner = 0; corner < 4; corner++) {
            if (near(bitmap.getPixel(points[corner][0], points[corner][1]), color)) found = found == -1 ? corner : -2;
        }
        return found;
    }
}
