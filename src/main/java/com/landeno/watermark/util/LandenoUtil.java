/*
 * Static helpers that resolve image paths, decode and scale bitmaps, copy EXIF tags between files,
 * store string lists in preferences and read build and package information. The resource, content
 * and path helpers use ContextHolder's context, so they need App to have set it first.
 */
package com.landeno.watermark.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.landeno.watermark.BuildConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * 工具方法，均使用ContextHolder中的Context
 */
public class LandenoUtil {

    // 从原图复制到导出图片的EXIF信息：相机、时间、曝光与GPS
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_TIMESTAMP};

    /**
     * file://的Uri取其路径，content://的Uri从MediaStore查询，查不到时为null
     */
    public static String getFilePath(Uri uri) {
        // Any scheme other than content, file included, returns the Uri's path directly, without
        // checking that a file exists.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the provider for the DATA column; a null cursor from a provider that cannot answer
        // yields null.
        Cursor cursor = ContextHolder.getContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result yields null, and the finally closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 以'&'连接保存字符串数组
     */
    public static void putStringArray(SharedPreferences preferences, String key, String[] values) {
        // Values must not contain '&', since readers such as DaemonService split the stored text
        // on it; for example {"/a", "/b"} is stored as "/a&/b".
        preferences.edit().putString(key, TextUtils.join("&", values)).apply();
    }

    public static int getPixel(@DimenRes int res) {
        // Rounds the dimension to whole pixels for the current screen density.
        return ContextHolder.getContext().getResources().getDimensionPixelSize(res);
    }

    public static Drawable getDrawable(@DrawableRes int res) {
        return ContextHolder.getContext().getDrawable(res);
    }

    public static Bitmap getBitmap(@DrawableRes int res) {
        // Full-size decode of a drawable resource; yields null for resources that are not bitmap
        // images.
        return BitmapFactory.decodeResource(ContextHolder.getContext().getResources(), res);
    }

    /**
     * 解码整张图片，打不开时为null
     */
    public static Bitmap getBitmap(Uri uri) {
        // try-with-resources closes the stream; a missing file or denied access is caught and
        // gives null.
        try (InputStream stream = ContextHolder.getContext().getContentResolver().openInputStream(uri)) {
            // Decodes at full resolution, so a large photo takes its whole size in memory.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Filtering smooths the scaled result; width and height must be positive or
        // createScaledBitmap throws.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 把原图的EXIF写入导出的图片，原图没有EXIF时不改动导出的图片
     */
    public static void saveExif(String srcPath, String destPath) {
        try {
            ExifInterface src = new ExifInterface(srcPath);
            ExifInterface dest = new ExifInterface(destPath);
            // Only tags listed in EXIF_TAGS are copied, and tags the source lacks keep whatever
            // value the destination already has.
            boolean copied = false;
            for (String tag : EXIF_TAGS) {
                String value = src.getAttribute(tag);
                if (value != null) {
                    dest.setAttribute(tag, value);
                    copied = true;
                }
            }
            if (copied) {
                // Rewrites the destination file in place with the copied tags.
                dest.saveAttributes();
            }
        } catch (IOException e) {
            // Any IOException while opening either file or saving is printed, and the method
            // returns normally.
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        // Both version values come from BuildConfig, fixed at build time.
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The lookup throwing NameNotFoundException is the only not-installed case; flag 0
            // asks for basic package info alone.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
