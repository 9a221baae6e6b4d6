/*
 * Applies a watermark to a chosen image in the background, then either saves the result as a JPEG
 * or hands it to another app. Callers use one of the two static startAction overloads, which pack
 * the image uri, watermark source, corner position, rotation and share flag into an Intent.
 * onHandleIntent routes that Intent by action: handleActionBitmap draws a drawable overlay through
 * createWatermark, and handleActionStyle draws an icon plus text through createString. Both
 * handlers ask for storage permissions, render, write a file named by getFileName, and then share
 * it or register it with the media scanner. Results and errors reach the user through makeToast,
 * which posts to the main thread.
 */
package com.landeno.watermark.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.landeno.watermark.C;
import com.landeno.watermark.R;
import com.landeno.watermark.util.ContextHolder;
import com.landeno.watermark.util.LandenoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * As an IntentService, requests run one at a time on its worker thread, and the service stops
 * itself when the queue is empty.
 */
public class ProcessService extends IntentService {

    private static final String TAG = "ProcessService";

    /**
     * onHandleIntent sends this action to handleActionBitmap; every other action, ACTION_STYLE
     * included, goes to handleActionStyle.
     */
    private static final String ACTION_BITMAP = "com.landeno.watermark.service.action.BITMAP";
    private static final String ACTION_STYLE = "com.landeno.watermark.service.action.STYLE";

    /**
     * Carries the source image uri as a string. A null uri arrives as the text "null", which both
     * handlers test before doing any work.
     */
    private static final String EXTRA_URI = "com.landeno.watermark.service.extra.URI";
    /**
     * Holds an int drawable id for ACTION_BITMAP but a uri string for ACTION_STYLE, so the reader
     * must match the action that wrote it.
     */
    private static final String EXTRA_RES = "com.landeno.watermark.service.extra.RES";
    private static final String EXTRA_POSITION = "com.landeno.watermark.service.extra.POSITION";
    private static final String EXTRA_ROTATION = "com.landeno.watermark.service.extra.ROTATION";
    private static final String EXTRA_SHARE = "com.landeno.watermark.service.extra.SHARE";
    private static final String EXTRA_STRING = "com.landeno.watermark.service.extra.STRING";
    // The FileProvider in the manifest that hands shared files to the receiving app.
    private static final String SHARE_AUTHORITY = "com.landeno.watermark.fileprovider";

    /**
     * IntentService needs a worker thread name passed to its constructor, and the system creates
     * services through a no-argument constructor.
     */
    public ProcessService() {
        super("ProcessService");
    }

    /**
     * 处理图片水印，处理结果保存在导出目录中,文件名以时间命名
     *
     * @param context  Context
     * @param edit_uri 要处理的图片uri
     * @param resId    水印图片id
     * @param position 水印位置：左上，右上，右下，左下
     * @param rotation 旋转角度
     */
    public static void startAction(Context context, Uri edit_uri, @DrawableRes int resId, int position, int rotation, boolean share) {
        // Concatenating with "" stores a null uri as the text "null" instead of dropping the
        // extra; handleActionBitmap checks for that text.
        Intent intent = new Intent(context, ProcessService.class);
        intent.setAction(ACTION_BITMAP);
        intent.putExtra(EXTRA_URI, edit_uri + "");
        intent.putExtra(EXTRA_RES, resId);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_ROTATION, rotation);
        intent.putExtra(EXTRA_SHARE, share);
        context.startService(intent);
    }

    /**
     * 处理字符水印，处理结果保存在导出目录中,文件名以时间命名
     *
     * @param context  Context
     * @param edit_uri 要处理的图片uri
     * @param resUri   水印图片uri
     * @param text     水印字符
     * @param position 水印位置：左上，右上，右下，左下
     * @param rotation 旋转角度
     */
    public static void startAction(Context context, Uri edit_uri, Uri resUri, String text, int position, int rotation, boolean share) {
        Intent intent = new Intent(context, ProcessService.class);
        intent.setAction(ACTION_STYLE);
        intent.putExtra(EXTRA_URI, edit_uri + "");
        // A null icon uri is stored as "null", which tells handleActionStyle to fall back to the
        // bundled watermark_icon drawable.
        intent.putExtra(EXTRA_RES, resUri + "");
        intent.putExtra(EXTRA_STRING, text);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_ROTATION, rotation);
        intent.putExtra(EXTRA_SHARE, share);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "void onHandleIntent(Intent intent)");
        // The system may pass a null intent when it restarts the service, and nothing is done in
        // that case.
        if (intent != null) {
            if (Objects.equals(intent.getAction(), ACTION_BITMAP)) {
                handleActionBitmap(intent);
            } else {
                handleActionStyle(intent);
            }
        }
    }

    private void handleActionBitmap(Intent intent) {
        // The "null" text comes from startAction when no image was chosen. The user is asked to
        // pick one, and no permission request is made.
        if (intent.getStringExtra(EXTRA_URI).equals("null")) {
            makeToast("先选择图片 =_=");
        } else {
            Context mContext = ContextHolder.getContext();
            Uri edit_uri = Uri.parse(intent.getStringExtra(EXTRA_URI));
            final int res = intent.getIntExtra(EXTRA_RES, 0);
            // The overlay is decoded before the permission request, while the source image is
            // decoded only after permission is granted.
            final Bitmap device_bitmap = LandenoUtil.getBitmap(res);
            final int water_position = intent.getIntExtra(EXTRA_POSITION, C.POSITION_BOTTOM_LEFT);
            final int rotation = intent.getIntExtra(EXTRA_ROTATION, 0);
            final boolean share = intent.getBooleanExtra(EXTRA_SHARE, false);
            // Fallback save folder, used only while the save_path preference has never been set.
            final String defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "YWatermark";

            System.gc();
            // All rendering and saving happen inside onGranted. If either storage permission is
            // refused, onDenied only shows a toast and no file is written.
            Acp.getInstance(mContext).request(new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            makeToast("正在处理 ...");
                            try {
                                SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                                // createWatermark takes the freshly decoded source and returns a
                                // new bitmap, which is what gets compressed below.
                                Bitmap bitmap = createWatermark(LandenoUtil.getBitmap(edit_uri), device_bitmap, water_position, rotation);
                                String path;
                                // Shared output goes to the app's external cache instead of the
                                // user's save folder.
                                if (share) {
                                    path = mContext.getExternalCacheDir().getAbsolutePath();
                                } else {
                                    path = mPreferences.getString("save_path", defaultPath);
                                    // Trims one trailing separator, so a preference such as "Out/"
                                    // still joins to "Out/P….jpg" with a single slash.
                                    if (path.endsWith(File.separator)) {
                                        path = path.substring(0, path.length() - 1);
                                    }
                                }
                                File dirFile = new File(path);
                                if (!dirFile.exists()) {
                                    // The result of mkdirs is not checked; a folder that cannot be
                                    // created shows up when opening the stream throws.
                                    dirFile.mkdirs();
                                }
                                // getFileName supplies names of the form P, then the last digit of
                                // the year, then MMdd, a dash, HHmmss, and finally .jpg.
                                String fileName = path + File.separator + getFileName() + ".jpg";
                                File myCaptureFile = new File(fileName);
                                try {
                                    FileOutputStream fos = new FileOutputStream(myCaptureFile);
                                    // compress returns false when the write fails, a full storage say.
                                    boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    // Thrown only after the stream is closed, so the IOException
                                    // handler below can delete the file while it is no longer
                                    // open.
                                    if (!written) throw new IOException("Unable to write " + fileName);
                                    // Reached only after a successful write. It passes the
                                    // source's path from LandenoUtil.getFilePath, together with
                                    // the output name, to LandenoUtil.saveExif.
                                    LandenoUtil.saveExif(LandenoUtil.getFilePath(edit_uri), fileName);
                                    // The rendered bitmap is recycled only on this success path.
                                    bitmap.recycle();
                                } catch (IOException e) {
                                    // No partial file is left to be shared or reported as saved.
                                    e.printStackTrace();
                                    myCaptureFile.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.gc();
                                // Whether the file exists is the only success signal. The
                                // IOException handler deleted the file, so a failed write falls
                                // through to the failure toast.
                                if (share && myCaptureFile.exists()) {
                                    // Wraps the cache file in a content uri under SHARE_AUTHORITY,
                                    // and that uri is what the receiving app gets.
                                    Uri uri = FileProvider.getUriForFile(mContext, SHARE_AUTHORITY, myCaptureFile);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // Lets the receiving app read the content uri without holding
                                    // storage permission itself.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setType("image/*");
                                    // Required because the activity is started from a Service
                                    // context, which has no task of its own.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    if (myCaptureFile.exists()) {
                                        // Tells the media scanner about the new file so gallery
                                        // apps list it; the toast then shows the full saved path.
                                        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        scan.setData(Uri.fromFile(myCaptureFile));
                                        sendBroadcast(scan);
                                        makeToast(fileName);
                                    } else {
                                        makeToast("保存失败 Σ(ﾟдﾟ;)");
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                makeToast("内存溢出 Σ(ﾟдﾟ;)");
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            makeToast("未授予存储权限：（");
                        }
                    });
        }
    }

    /**
     * Follows the same permission, save, share and scan steps as handleActionBitmap; only the
     * rendering call and its inputs differ.
     */
    private void handleActionStyle(Intent intent) {
        if (intent.getStringExtra(EXTRA_URI).equals("null")) {
            makeToast("先选择图片 =_=");
        } else {
            Context mContext = ContextHolder.getContext();
            final Uri uri = Uri.parse(intent.getStringExtra(EXTRA_URI));
            // The icon is the bundled watermark_icon drawable when no icon uri was sent, otherwise
            // the image decoded from that uri.
            final Bitmap icon = intent.getStringExtra(EXTRA_RES).equals("null") ? LandenoUtil.getBitmap(R.drawable.watermark_icon) : LandenoUtil.getBitmap(Uri.parse(intent.getStringExtra(EXTRA_RES)));
            // May be null or empty, in which case createString draws only the icon.
            final String text = intent.getStringExtra(EXTRA_STRING);
            final int position = intent.getIntExtra(EXTRA_POSITION, C.POSITION_BOTTOM_LEFT);
            final int rotation = intent.getIntExtra(EXTRA_ROTATION, 0);
            final boolean share = intent.getBooleanExtra(EXTRA_SHARE, false);
            String defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "YWatermark";
            System.gc();
            Acp.getInstance(mContext).request(new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            makeToast("正在处理 ...");
                            try {
                                SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                                // createString draws the text and icon over a rotated copy of the
                                // decoded source.
                                Bitmap bitmap = createString(LandenoUtil.getBitmap(uri), icon, text, position, rotation);
                                String path;
                                if (share) {
                                    path = mContext.getExternalCacheDir().getAbsolutePath();
                                } else {
                                    path = mPreferences.getString("save_path", defaultPath);
                                    if (path.endsWith(File.separator)) {
                                        path = path.substring(0, path.length() - 1);
                                    }
                                }
                                File dirFile = new File(path);
                                if (!dirFile.exists()) {
                                    dirFile.mkdirs();
                                }
                                String fileName = path + File.separator + getFileName() + ".jpg";
                                File myCaptureFile = new File(fileName);
                                try {
                                    FileOutputStream fos = new FileOutputStream(myCaptureFile);
                                    // compress returns false when the write fails, a full storage say.
                                    boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    if (!written) throw new IOException("Unable to write " + fileName);
                                    LandenoUtil.saveExif(LandenoUtil.getFilePath(uri), fileName);
                                    bitmap.recycle();
                                } catch (IOException e) {
                                    // No partial file is left to be shared or reported as saved.
                                    e.printStackTrace();
                                    myCaptureFile.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.gc();
                                // As in the bitmap path, a deleted file after a failed write leads
                                // to the failure toast.
                                if (share && myCaptureFile.exists()) {
                                    Uri shareUri = FileProvider.getUriForFile(mContext, SHARE_AUTHORITY, myCaptureFile);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setType("image/*");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    if (myCaptureFile.exists()) {
                                        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        scan.setData(Uri.fromFile(myCaptureFile));
                                        sendBroadcast(scan);
                                        makeToast(fileName);
                                    } else {
                                        makeToast("保存失败 Σ(ﾟдﾟ;)");
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                makeToast("保存失败 Σ(ﾟдﾟ;)");
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            makeToast("未授予存储权限：（");
                        }
                    });
        }
    }

    /**
     * Formats four parts separately. Pattern "y" yields the full year and only its last character
     * is kept, so a year ending in 7 gives a name starting with P7.
     */
    private String getFileName() {
        String year = new SimpleDateFormat("y", Locale.CHINA).format(new Date());
        String month = new SimpleDateFormat("MM", Locale.CHINA).format(new Date());
        String day = new SimpleDateFormat("dd", Locale.CHINA).format(new Date());
        String time = new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());

        return "P" + year.substring(year.length() - 1) + month + day + "-" + time;
    }

    /**
     * Rotates the source about its centre, sizes the overlay from the rotated height, and draws it
     * in one corner, inset by a padding margin.
     */
    private Bitmap createWatermark(Bitmap src, Bitmap watermark, int position, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1);
        // createBitmap with this matrix sizes the output to fit the turned image, so a 90 degree
        // turn swaps width and height; the sizes below are therefore read after rotation.
        matrix.postRotate(rotate, src.getWidth() / 2, src.getHeight() / 2); //旋转角度
        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true); //旋转图片

        int divide = 0;
        int padding = 0;
        int svWidth = src.getWidth();
        int svHeight = src.getHeight();
        // Landscape images get a taller mark than portrait ones. For example, 4000x3000 gives
        // divide 10, padding 3000/65 = 46 and wmPrefer 300, while a 3000x4000 portrait gives
        // divide 17, padding 53 and wmPrefer 235.
        if (svWidth > svHeight) {
            divide = 10;
            padding = svHeight / 65;
        }
        if (svWidth <= svHeight) {
            divide = 17;
            padding = svHeight / 75;
        }
        int wmPrefer = svHeight / divide;
        // Keeps the overlay's aspect ratio, and multiplying before dividing limits integer
        // truncation. A 200x100 overlay with wmPrefer 300 gives wmWidth 600.
        int wmWidth = (watermark.getWidth() * wmPrefer / watermark.getHeight());

        Bitmap newBitmap = Bitmap.createBitmap(svWidth, svHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(src, 0, 0, null);//在 0，0坐标开始画入src

        // Offsets are measured from the edges with padding on both axes; in the 4000x3000 example,
        // bottom-right lands at x 3354, y 2654. An unknown position draws no overlay and returns
        // just the rotated image.
        switch (position) {
            case C.POSITION_TOP_LEFT:
                cv.drawBitmap(LandenoUtil.scaleBitmap(watermark, wmWidth, wmPrefer), padding, padding, null);
                break;
            case C.POSITION_TOP_RIGHT:
                cv.drawBitmap(LandenoUtil.scaleBitmap(watermark, wmWidth, wmPrefer), svWidth - wmWidth - padding, padding, null);
                break;
            case C.POSITION_BOTTOM_RIGHT:
                cv.drawBitmap(LandenoUtil.scaleBitmap(watermark, wmWidth, wmPrefer), svWidth - wmWidth - padding, svHeight - wmPrefer - padding, null);
                break;
            case C.POSITION_BOTTOM_LEFT:
                cv.drawBitmap(LandenoUtil.scaleBitmap(watermark, wmWidth, wmPrefer), padding, svHeight - wmPrefer - padding, null);
                break;
            default:
                break;
        }
        cv.save();
        cv.restore();
        return newBitmap;
    }

    /**
     * Rotates like createWatermark, then draws a scaled icon with the text beside it in the chosen
     * corner. The mark is smaller here: height/13 for landscape and height/20 for portrait.
     */
    private Bitmap createString(Bitmap src, Bitmap icon, String text, int position, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1);
        matrix.postRotate(rotate, src.getWidth() / 2, src.getHeight() / 2); //旋转角度
        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true); //旋转图片

        int divide = 0;
        int padding = 0;
        // These keep the value 1 when the text is empty, and that value is still used by the
        // reverse translate and the right-hand icon offsets below.
        float text_space = 1;
        float text_post_x = 1;
        float text_post_y = 1;
        int svWidth = src.getWidth();
        int svHeight = src.getHeight();
        if (svWidth > svHeight) {
            divide = 13;
            padding = svHeight / 65;
        }
        if (svWidth <= svHeight) {
            divide = 20;
            padding = svHeight / 75;
        }
        int wmPrefer = svHeight / divide;
        int wmWidth = (icon.getWidth() * wmPrefer / icon.getHeight());

        // The icon is scaled once, before drawing, to wmWidth by wmPrefer.
        Bitmap icon_scale = LandenoUtil.scaleBitmap(icon, wmWidth, wmPrefer);

        Bitmap bmp = Bitmap.createBitmap(svWidth, svHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        cv.drawBitmap(src, 0, 0, null);

        if (!TextUtils.isEmpty(text)) {
            TextPaint mPaint = new TextPaint();
            Rect mBounds = new Rect();
            // Integer division happens first, so a wmPrefer of 230 gives 230/5*2 = 92 as the text
            // size.
            mPaint.setTextSize(wmPrefer / 5 * 2);
            // A thin black shadow under the white text, drawn with antialiasing.
            mPaint.setShadowLayer(0.5f, 0f, 1f, Color.BLACK);
            mPaint.setAntiAlias(true); //抗锯齿
            mPaint.getTextBounds(text, 0, text.length(), mBounds);
            mPaint.setColor(Color.WHITE);
            // The font is loaded from assets on every call.
            mPaint.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "font/Roboto-Regular.ttf"));
            // The regex matches a backslash followed by n, so a typed \n becomes a line break. The
            // wrap width leaves room for the icon and three paddings; with 4000x3000 and a square
            // icon, that is 4000 - (3*46 + 230) = 3632.
            StaticLayout layout = new StaticLayout(text.replaceAll("\\\\n", "\r\n"), 0, text.length(), mPaint,
                    svWidth - (padding * 3 + wmWidth), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.5f, true);

            // Only the first line is measured. Its width decides where right-aligned text starts
            // and how far left the icon sits.
            float textWidth = layout.getLineWidth(0);
            text_space = textWidth;

            switch (position) {
                case C.POSITION_TOP_LEFT:
                    // Left layouts start the text one padding right of the icon, for example 230 +
                    // 2*46 = 322.
                    text_post_x = wmWidth + padding * 2;
                    text_post_y = padding;
                    break;
                case C.POSITION_TOP_RIGHT:
                    // Right layouts place the text against the right edge, with no padding after
                    // it.
                    text_post_x = svWidth - textWidth;
                    text_post_y = padding;
                    break;
                case C.POSITION_BOTTOM_RIGHT:
                    text_post_x = svWidth - textWidth;
                    // The same top edge as the bottom icon.
                    text_post_y = svHeight - wmPrefer - padding;
                    break;
                case C.POSITION_BOTTOM_LEFT:
                    text_post_x = wmWidth + padding * 2;
                    text_post_y = svHeight - wmPrefer - padding;
                    break;
                default:
                    break;
            }

            // Moves the canvas origin so the layout draws from its own top-left corner.
            cv.translate(text_post_x, text_post_y);
            layout.draw(cv);
        }

        // Undoes the translation so the icon below is drawn in image coordinates.
        cv.translate(-text_post_x, -text_post_y);

        switch (position) {
            case C.POSITION_TOP_LEFT:
                cv.drawBitmap(icon_scale, padding, padding, null);
                break;
            case C.POSITION_TOP_RIGHT:
                // Places the icon to the left of the measured first line, with one padding between
                // them.
                cv.drawBitmap(icon_scale, svWidth - wmWidth - padding - (int) text_space, padding, null);
                break;
            case C.POSITION_BOTTOM_RIGHT:
                cv.drawBitmap(icon_scale, svWidth - wmWidth - padding - (int) text_space, svHeight - wmPrefer - padding, null);
                break;
            case C.POSITION_BOTTOM_LEFT:
                cv.drawBitmap(icon_scale, padding, svHeight - wmPrefer - padding, null);
                break;
            default:
                break;
        }

        cv.save();
        cv.restore();
        return bmp;
    }

    /**
     * Toasts need a Looper thread, but onHandleIntent runs on the worker thread, so each message
     * is posted to the main looper.
     */
    private void makeToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message + "",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
