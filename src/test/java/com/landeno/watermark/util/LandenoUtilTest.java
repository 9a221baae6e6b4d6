/*
 * Tests that LandenoUtil turns file and media-store URIs into file paths, and that copying EXIF
 * from a source photo leaves a saved photo byte-for-byte unchanged. The nested Media provider is
 * registered under the MediaStore authority, so content-URI queries made by getFilePath reach it.
 * TemporaryFolder supplies fresh files for each test.
 */
package com.landeno.watermark.util;

import static com.landeno.watermark.Robo.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LandenoUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A media store that knows one photo, by its id 7. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, so the one-value row below fits only a
            // single-column projection; MatrixCursor rejects a row of a different length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only id 7 yields a row; any other id gets an empty cursor.
            if (uri.getLastPathSegment().equals("7")) cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/IMG_7.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void filePathOfFileAndMediaStoreUris() {
        assertEquals("/sdcard/DCIM/a.jpg", LandenoUtil.getFilePath(Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))));
        // Registers Media so queries on the MediaStore authority reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        assertEquals("/sdcard/DCIM/Camera/IMG_7.jpg", LandenoUtil.getFilePath(Uri.withAppendedPath(images, "7")));
        // Id 8 hits the empty cursor, which getFilePath is expected to report as null.
        assertNull(LandenoUtil.getFilePath(Uri.withAppendedPath(images, "8")));
    }

    @Test
    public void sourceWithoutExifLeavesTheSavedPhotoAsItIs() throws Exception {
        File saved = photo(folder.newFile("saved.jpg"), 40, 30);
        // Bytes are captured before saveExif so that any rewrite of the saved file shows up in the
        // comparison below.
        byte[] before = Files.readAllBytes(saved.toPath());
        LandenoUtil.saveExif(photo(folder.newFile("source.jpg"), 40, 30).getPath(), saved.getPath());
        assertArrayEquals(before, Files.readAllBytes(saved.toPath()));
    }
}
