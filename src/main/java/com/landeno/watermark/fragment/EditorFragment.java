/*
 * Runs the watermark editor screen. A photo picked through the system chooser is decoded to fit
 * the preview, then either the device icon or a custom logo with text is drawn onto a copy at one
 * of four corners, and the result is shown in an ImageView. onCreateView takes the device from an
 * ACTION_EDIT intent or from the saved default, and loadEditor wires the buttons and loads the
 * device icon bitmap. Shared fields carry state between the handlers: edit_bitmap and edit_uri
 * hold the photo, water_position the corner, rotation the turn total, and isStyle the active
 * drawer, which createBitmap and createStyle set themselves. Rotation runs on one background
 * executor that posts the new preview back to the view, while save and share hand the URI and
 * settings to ProcessService rather than the preview bitmap.
 */
package com.landeno.watermark.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landeno.watermark.C;
import com.landeno.watermark.R;
import com.landeno.watermark.activity.SplashActivity;
import com.landeno.watermark.activity.StyleActivity;
import com.landeno.watermark.service.DaemonService;
import com.landeno.watermark.service.ProcessService;
import com.landeno.watermark.util.LandenoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorFragment extends Fragment {
    private static final String TAG = "EditorFragment";
    /**
     * Static, so every instance of this fragment shares this one worker thread, and it outlives
     * any single view.
     */
    private static final ExecutorService ROTATOR = Executors.newSingleThreadExecutor();
    /**
     * device_bitmap is the chosen device's icon, loaded in loadEditor. edit_bitmap is the decoded
     * photo, replaced by a rotated copy on each turn; watermarks are always drawn onto new
     * bitmaps, never onto it.
     */
    private Bitmap device_bitmap, edit_bitmap;
    /**
     * Passed with rotation to ProcessService by save and share, so the output is rebuilt from the
     * source image and not from the scaled preview.
     */
    private Uri edit_uri;
    private String device_name;//设备名
    private int device_drawableRes;//设备图标资源文件id
    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * The one editor that setDefaultDevice writes through.
     */
    private SharedPreferences.Editor mPreferencesEditor;
    private ImageView mEditSpace;
    private Button mPosition;
    private View mView;
    /**
     * water_position is the corner index from the diagram in setWaterPosition (0 to 3). rotation
     * is the total of the turns made on the picked photo in degrees, kept within -270..270.
     */
    private int water_position, rotation = 0;
    /**
     * True while the custom logo and text style is active. createStyle sets it and createBitmap
     * clears it, so any redraw also picks the mode.
     */
    private boolean isStyle;
    private ProgressBar mProgress;
    private LinearLayout mController;
    /**
     * Indefinite, so it stays up until an image reaches the preview or onActivityResult dismisses
     * it.
     */
    private Snackbar mSnackBar;


    //解码Uri为bitmap
    private static void resolveUri(Context context, Uri uri, BitmapFactory.Options options) {
        // Called with inJustDecodeBounds set, so decodeStream only fills outWidth and outHeight in
        // options. Only content and file URIs are read. For a null URI or any other scheme,
        // options keep their defaults and the caller sizes from those.
        if (uri != null) {
            final String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                InputStream stream = null;
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e) {
                    Log.w("resolveUri", "Unable to open content: " + uri, e);
                } finally {
                    // The stream is closed in finally, so it is released after a failed decode as
                    // well.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.w("resolveUri", "Unable to close content: " + uri, e);
                        }
                    }
                }
            } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                Log.w("resolveUri", "Unable to close content: " + uri);
            } else {
                Log.w("resolveUri", "Unable to close content: " + uri);
            }
        }
    }

    private static Bitmap resolveUriForBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        // Reads the URI the same way as resolveUri but keeps the decoded bitmap. It returns null
        // for a null URI, for any other scheme, and when opening or decoding throws.
        if (uri != null) {
            final String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                InputStream stream = null;
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e) {
                    Log.w("resolveUriForBitmap", "Unable to open content: " + uri, e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.w("resolveUriForBitmap", "Unable to close content: " + uri, e);
                        }

                    }
                }
            } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                Log.w("resolveUriForBitmap", "Unable to close content: " + uri);
            } else {
                Log.w("resolveUriForBitmap", "Unable to close content: " + uri);
            }
        }
        return bitmap;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.gc();
        mView = inflater.inflate(R.layout.fragment_editor, container, false);
        mContext = getActivity();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPreferencesEditor = mPreferences.edit();
        water_position = C.POSITION_BOTTOM_LEFT;
        mProgress = mView.findViewById(R.id.progressBar);
        mController = mView.findViewById(R.id.mController);
        // Bound to the coordinator layout so that it can be shown and dismissed from loadEditor
        // and onActivityResult.
        mSnackBar = Snackbar.make(mView.findViewById(R.id.mCoordinatorLayout), R.string.please_choose, Snackbar.LENGTH_INDEFINITE);
        // A launch with no action uses the saved default device. ACTION_EDIT takes the device from
        // the intent extras. Any other action, and no action, needs a saved default first,
        // otherwise only the dialog is shown and the editor is never loaded.
        if (getActivity().getIntent().getAction() == null && !mPreferences.getString("default_device_name", "null").equals("null")) {
            loadEditor(false);
        } else if (Intent.ACTION_EDIT.equals(getActivity().getIntent().getAction())) {
            loadEditor(true);
        } else if (mPreferences.getString("default_device_name", "null").equals("null")) {
            // The dialog can't be cancelled. Its only button replaces this fragment with
            // SourceFragment and moves the drawer's checked item and the title to match.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("未设置默认设备").setMessage("如何设置?\n1.进入素材管理\n2.打开素材编辑页\n3.点击屏幕左下方的[默认设备]").setCancelable(false).setPositiveButton("去素材管理", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.mFrameLayout, new SourceFragment());
                    transaction.commit();
                    ((SplashActivity) getActivity()).getNavigationView().setCheckedItem(R.id.nav_gallery);
                    ((TextView) getActivity().findViewById(R.id.mTitle)).setText(R.string.source_manager);
                }
            });
            builder.create().show();
        } else {
            // Only this branch starts DaemonService. The notification is shown or hidden according
            // to keep_notification, auto_watermark also sends ACTION_START, and the saved default
            // device is then loaded.
            if (mPreferences.getBoolean("keep_notification", false)) {
                mContext.startService(new Intent(mContext, DaemonService.class).setAction("com.landeno.watermark.DaemonService.action.ACTION_SHOW_NOTIFICATION"));
            } else {
                mContext.startService(new Intent(mContext, DaemonService.class).setAction("com.landeno.watermark.DaemonService.action.ACTION_HIDE_NOTIFICATION"));
            }
            if (mPreferences.getBoolean("auto_watermark", false)) {
                mContext.startService(new Intent(mContext, DaemonService.class).setAction("com.landeno.watermark.DaemonService.action.ACTION_START"));
            }
            loadEditor(false);
        }
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying data is treated as a picked image, whatever the request code. The
        // image is decoded to the edit space's current size; one that can't be decoded leaves the
        // editor as it was.
        if (data != null) {
            try {
                final Uri uri = data.getData();
                // Uses the preview's laid-out size as the decode target; decodeUri picks the
                // sample size from it.
                final Bitmap bitmap = decodeUri(mContext, uri, mEditSpace.getWidth(), mEditSpace.getHeight());
                if (bitmap == null) throw new IOException("Unable to decode " + uri);
                mSnackBar.dismiss();
                mController.setVisibility(View.VISIBLE);
                edit_uri = uri;
                rotation = 0;
                edit_bitmap = bitmap;
                // The first draw always uses the device watermark, because createBitmap clears
                // isStyle. rotation was reset above because edit_bitmap is now a fresh, unrotated
                // decode.
                mEditSpace.setImageDrawable(new BitmapDrawable(mContext.getResources(), createBitmap(edit_bitmap, device_bitmap, water_position)));
                // The progress bar is hidden through a post to the view, after the new drawable
                // has been set.
                mEditSpace.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Unable to show the picked image", e);
            }
        } else {
            if (mEditSpace.getDrawable() == null) {
                mSnackBar.show();
            } else {
                mSnackBar.dismiss();
            }
        }
        // This runs whether or not data was returned. C.RESULT_OK switches to the custom style and
        // redraws. C.RESULT_CANCELED only clears the flag and does not redraw.
        switch (resultCode) {
            case C.RESULT_OK:
                isStyle = true;
                refreshEditor();
                break;
            case C.RESULT_CANCELED:
                isStyle = false;
                break;
        }
    }

    private void loadEditor(boolean fromIntent) {
        System.gc();
        mSnackBar.show();
        // mEditSpace is first assigned here. choose, doRotate and onActivityResult all use it, so
        // they depend on loadEditor having run.
        mEditSpace = mView.findViewById(R.id.edit_space);
        Button mDefault = mView.findViewById(R.id.set_default_device);
        mPosition = mView.findViewById(R.id.set_water_position);
        Button mRotateLeft = mView.findViewById(R.id.rotateLeft);
        Button mRotateRight = mView.findViewById(R.id.rotateRight);
        // The done and share buttons are in the activity's layout, not this fragment's, so they
        // are found through the activity and shown only once an editor loads.
        ImageButton action_done = getActivity().findViewById(R.id.action_done);
        ImageButton action_share = getActivity().findViewById(R.id.action_share);
        Button mSetText = mView.findViewById(R.id.set_text);
        mEditSpace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return choose();
            }
        });
        mDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultDevice();
            }
        });
        mPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWaterPosition();

            }
        });
        mRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRotate(C.ROTATE_LEFT);
            }
        });
        mRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRotate(C.ROTATE_RIGHT);
            }
        });
        action_done.setVisibility(View.VISIBLE);
        action_share.setVisibility(View.VISIBLE);
        action_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        action_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        mSetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextInput();
            }
        });
        if (fromIntent) {
            Intent intent = getActivity().getIntent();
            // For an ACTION_EDIT launch, the icon resource id comes from the EXTRA_STREAM int and
            // the name from EXTRA_TITLE. A missing id reads as 0.
            device_drawableRes = intent.getIntExtra(Intent.EXTRA_STREAM, 0);
            device_name = intent.getStringExtra(Intent.EXTRA_TITLE);
        } else {
            // These are the values setDefaultDevice stores. The string "null" is the marker for no
            // default, as in onCreateView.
            device_drawableRes = mPreferences.getInt("default_device_drawable", 0);
            device_name = mPreferences.getString("default_device_name", "null");
        }
        ((TextView) getActivity().findViewById(R.id.mTitle)).setText(device_name);
        // The cast needs the resource to be a bitmap drawable. Its bitmap is kept at full size,
        // and createBitmap scales it again for each photo.
        BitmapDrawable bd = (BitmapDrawable) mContext.getDrawable(device_drawableRes);
        device_bitmap = bd.getBitmap();
    }

    private void setDefaultDevice() {
        // Writes the same two keys that onCreateView checks and loadEditor reads. apply saves them
        // asynchronously.
        mPreferencesEditor.putString("default_device_name", device_name);
        mPreferencesEditor.putInt("default_device_drawable", device_drawableRes);
        mPreferencesEditor.apply();
        Toast.makeText(mContext, R.string.already_default, Toast.LENGTH_SHORT).show();
    }

    private void setWaterPosition() {
        //水印位置
//        0------1
//        |      |
//        |      |
//        3------2
        int size = LandenoUtil.getPixel(R.dimen.icon_size);
        // Each press moves one corner clockwise in the diagram, 3 to 0 to 1 to 2 and back to 3.
        // The button shows the new corner's icon and the preview is redrawn in the current mode.
        // Any value other than these four constants changes nothing.
        if (water_position == C.POSITION_BOTTOM_LEFT) {
            Drawable drawable = LandenoUtil.getDrawable(R.drawable.ic_top_left_black_24dp);
            drawable.setBounds(0, 0, size, size);
            mPosition.setCompoundDrawables(null, drawable, null, null);
            water_position = C.POSITION_TOP_LEFT;
            if (!isStyle) {
                mEditSpace.setImageDrawable(new BitmapDrawable(mContext.getResources(), createBitmap(edit_bitmap, device_bitmap, water_position)));
            } else {
                mEditSpace.setImageDrawable(new BitmapDrawable(mContext.getResources(), createStyle(edit_bitmap, getLogoBitmap(), mPreferences.getString("diy_text", Build.DEVICE), water_position)));
            }
        } else if (water_position == C.POSITION_TOP_LEFT) {
            Drawable drawable = LandenoUtil.getDrawable(R.drawable.ic_top_right_black_24dp);
            drawable.setBounds(0, 0, size, size);
            mPosition.setCompoundDrawables(null, drawable, null, null);
            water_position = C.POSITION_TOP_RIGHT;
            if (!isStyle) {
                mEditSpace.setImageDrawable(new BitmapDrawable(mContext.getResources(), createBitmap(edit_bitmap, device_bitmap, water_position)));
            } else {
                mEditSpace.setImageDrawable(new BitmapDrawable(mContext.getResources(), createStyle(edit_bitmap, getLogoBitmap(), mPreferences.getString("diy_text", Build.DEVICE), water_position)));
            }
        } else if (water_position == C.POSITION_TOP_RIGHT) {
            Drawable drawable = LandenoUtil.getDrawable(R.drawable.ic_bottom_right_black_24dp);
            drawable.setBounds(0, 0, size, size);
            mPosition.setCompoundDrawables(null, drawable, null, null);
            water_position = C.POSITION_BOTTOM_RIGHT;
            if (!isStyle) {
                mEditSpace.setImageDrawable(new BitmapDrawable(mContext.getResources(), createBitmap(edit_bitmap, device_bitmap, water_position)));
            } else {
                mEditSpace.setImageDrawable(new BitmapDrawable(mContext.getResources(), createStyle(edit_bitmap, getLogoBitmap(), mPreferences.getString("diy_text", Build.DEVICE), water_position)));
            }
        } else if (water_position == C.POSITION_BOTTOM_RIGHT) {
            Drawable drawable = LandenoUtil.getDrawable(R.drawable.ic_bottom_left_black_24dp);
            drawable.setBounds(0, 0, size, size);
            mPosition.setCompoundDrawables(null, drawable, null, null);
            water_position = C.POSITION_BOTTOM_LEFT;
            if (!isStyle) {
                mEditSpace.setImageDrawable(new BitmapDrawable(mContext.getResources(), createBitmap(edit_bitmap, device_bitmap, water_position)));
            } else {
                mEditSpace.setImageDrawable(new BitmapDrawable(mContext.getResources(), createStyle(edit_bitmap, getLogoBitmap(), mPreferences.getString("diy_text", Build.DEVICE), water_position)));
            }
        }
    }

    /**
     * Returns a new ARGB_8888 copy of src with the watermark scaled and drawn in the chosen
     * corner; src itself is only read.
     */
    private Bitmap createBitmap(Bitmap src, Bitmap watermark, int position) {
        isStyle = false;
        int width, height, margin, ratio;
        int src_width = src.getWidth();
        int src_height = src.getHeight();

        // Landscape photos get ratio 10 and margin height/65. Portrait and square photos get a
        // smaller mark, ratio 17 and margin height/75.
        if (src_width > src_height) {
            ratio = 10;
            margin = src_height / 65;
        } else {
            ratio = 17;
            margin = src_height / 75;
        }
        // The height is a set share of the photo height, and the width keeps the watermark's
        // aspect ratio, in left-to-right integer division. A 4000x3000 photo with a 200x100 icon
        // gives height 3000/10 = 300, width 300*200/100 = 600 and margin 3000/65 = 46.
        width = src_height / ratio * watermark.getWidth() / watermark.getHeight();
        height = src_height / ratio;

        Bitmap newBitmap = Bitmap.createBitmap(src_width, src_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(src, 0, 0, null);
        switch (position) {
            case C.POSITION_TOP_LEFT:
                canvas.drawBitmap(LandenoUtil.scaleBitmap(watermark, width, height), margin, margin, null);
                break;
            case C.POSITION_TOP_RIGHT:
                canvas.drawBitmap(LandenoUtil.scaleBitmap(watermark, width, height), src_width - width - margin, margin, null);
                break;
            case C.POSITION_BOTTOM_RIGHT:
                // The right and bottom corners subtract the size and margin from the far edge.
                // With the numbers above, the icon lands at x = 4000-600-46 = 3354 and y =
                // 3000-300-46 = 2654.
                canvas.drawBitmap(LandenoUtil.scaleBitmap(watermark, width, height), src_width - width - margin, src_height - height - margin, null);
                break;
            case C.POSITION_BOTTOM_LEFT:
                canvas.drawBitmap(LandenoUtil.scaleBitmap(watermark, width, height), margin, src_height - height - margin, null);
                break;
        }
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * Works like createBitmap, but with a smaller icon and a text block beside it. The text
     * follows the icon on the left corners and comes before it on the right corners.
     */
    private Bitmap createStyle(Bitmap src, Bitmap icon, String text, int position) {
        isStyle = true;
        int width, height, margin, ratio;
        int src_width = src.getWidth();
        int src_height = src.getHeight();

        // The icon gets ratio 13 for landscape and 20 otherwise. A 4000x3000 photo gives an icon
        // height of 3000/13 = 230.
        if (src_width > src_height) {
            ratio = 13;
            margin = src_height / 65;
        } else {
            ratio = 20;
            margin = src_height / 75;
        }
        width = src_height / ratio * icon.getWidth() / icon.getHeight();
        height = src_height / ratio;
        icon = LandenoUtil.scaleBitmap(icon, width, height);
        float layoutWidth = 1;
        float x = 1;
        float y = 1;
        Bitmap bmp = Bitmap.createBitmap(src_width, src_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(src, 0, 0, null);
        if (!TextUtils.isEmpty(text)) {
            TextPaint mPaint = new TextPaint();
            Rect bounds = new Rect();
            // The text size is two fifths of the icon height, truncated at each integer step:
            // 230/5*2 = 92.
            mPaint.setTextSize(height / 5 * 2);
            mPaint.setShadowLayer(0.5f, 0f, 1f, Color.BLACK);
            mPaint.setAntiAlias(true);
            mPaint.getTextBounds(text, 0, text.length(), bounds);
            mPaint.setColor(Color.WHITE);
            mPaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf"));
            // Literal backslash-n sequences in the text become line breaks. The escape and \r\n
            // are both two characters long, so text.length() still marks the end of the replaced
            // string. The wrap width is the photo width minus the icon and three margins.
            StaticLayout layout = new StaticLayout(text.replaceAll("\\\\n", "\r\n"), 0, text.length(), mPaint, src_width - (margin * 3 + width), Layout.Alignment.ALIGN_NORMAL, 1, 0.5f, true);
            // Only the first line is measured. Its width places right-hand text and moves the icon
            // left so it sits before the text.
            layoutWidth = layout.getLineWidth(0);
            switch (position) {
                case C.POSITION_TOP_LEFT:
                    x = width + margin * 2;
                    y = margin;
                    break;
                case C.POSITION_TOP_RIGHT:
                    // Right-hand text starts at the photo width minus the first-line width, so
                    // that line ends at the photo's right edge.
                    x = src_width - layoutWidth;
                    y = margin;
                    break;
                case C.POSITION_BOTTOM_RIGHT:
                    x = src_width - layoutWidth;
                    // The text's top lines up with the icon's top.
                    y = src_height - height - margin;
                    break;
                case C.POSITION_BOTTOM_LEFT:
                    x = width + margin * 2;
                    y = src_height - height - margin;
                    break;
            }

            // The canvas is moved so the layout draws at (x, y). The translate below undoes this
            // so the icon is drawn in photo coordinates.
            canvas.translate(x, y);
            layout.draw(canvas);
        }
        canvas.translate(-x, -y);
        switch (position) {
            case C.POSITION_TOP_LEFT:
                canvas.drawBitmap(icon, margin, margin, null);
                break;
            case C.POSITION_TOP_RIGHT:
                // On the right, the icon sits one margin before the text. With a 4000 px photo, a
                // 460 px icon and a 1000 px first line, x = 4000-460-46-1000 = 2494.
                canvas.drawBitmap(icon, src_width - width - margin - (int) layoutWidth, margin, null);
                break;
            case C.POSITION_BOTTOM_RIGHT:
                canvas.drawBitmap(icon, src_width - width - margin - (int) layoutWidth, src_height - height - margin, null);
                break;
            case C.POSITION_BOTTOM_LEFT:
                canvas.drawBitmap(icon, margin, src_height - height - margin, null);
                break;
        }
        canvas.save();
        canvas.restore();
        return bmp;
    }

    /**
     * Rotates the current edit bitmap by ±90 on a background thread and redraws the watermark for
     * the current mode. Turns run one at a time, each on the edit_bitmap that the one before left,
     * so quick presses add up as the rotation total does. Only the UI thread replaces the preview.
     */
    private void doRotate(final int rotate) {

        rotation = rotation + rotate;

        rotation = rotation % 360;
        // Shown at once on the UI thread. The posted callback hides it again after the new preview
        // is set.
        mProgress.setVisibility(View.VISIBLE);
        ROTATOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = edit_bitmap;
                final Matrix matrix = new Matrix();
                matrix.postScale(1, 1);
                if (rotate == C.ROTATE_LEFT) {
                    matrix.postRotate(-90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                } else if (rotate == C.ROTATE_RIGHT) {
                    matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                }
                // With a rotation matrix, createBitmap returns a new bitmap sized to the rotated
                // bounds. A 4000x3000 photo becomes 3000x4000, so the redraw below uses the
                // portrait ratios.
                final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                edit_bitmap = rotated;
                final Bitmap preview;
                // The mode and corner are read here on the worker thread, as they stand when the
                // task runs.
                if (isStyle) {
                    preview = createStyle(rotated, getLogoBitmap(), mPreferences.getString("diy_text", Build.DEVICE), water_position);
                } else {
                    preview = createBitmap(rotated, device_bitmap, water_position);
                }
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), preview);
                // The view runs this on the UI thread, and not at all once the screen has gone.
                mEditSpace.post(new Runnable() {
                    @Override
                    public void run() {
                        mEditSpace.setImageDrawable(bitmapDrawable);
                        // Hiding the progress bar is posted once more, so it runs after the
                        // drawable has been set.
                        mEditSpace.post(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgress.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    private void save() {
        if (isStyle) {
            // Save and share both send the source URI, the corner and the rotation total. Style
            // mode adds the logo URI, which is null when none is saved, and the text, which
            // defaults to Build.DEVICE. Device mode sends the icon resource id instead. The last
            // flag is false here and true in share.
            ProcessService.startAction(mContext, edit_uri, getLogoUri(), mPreferences.getString("diy_text", Build.DEVICE), water_position, rotation, false);
        } else {
            ProcessService.startAction(mContext, edit_uri, device_drawableRes, water_position, rotation, false);
        }
    }

    private void share() {
        if (isStyle) {
            // Same arguments as save, with the last flag true.
            ProcessService.startAction(mContext, edit_uri, getLogoUri(), mPreferences.getString("diy_text", Build.DEVICE), water_position, rotation, true);
        } else {
            ProcessService.startAction(mContext, edit_uri, device_drawableRes, water_position, rotation, true);
        }
    }

    /**
     * The result comes back to onActivityResult with request code C.RESULT_PICK_IMAGE. Returning
     * true consumes the long click.
     */
    private boolean choose() {
        // An ACTION_PICK request for any image type, wrapped in a chooser so the user picks which
        // app supplies the photo.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, getString(R.string.picture_choose));
        startActivityForResult(chooser, C.RESULT_PICK_IMAGE);
        return true;
    }

    /**
     * Acts as a toggle. In style mode it returns to the device watermark. Otherwise it sets style
     * mode before opening the style screen with request code C.RESULT_EDIT_TEXT.
     */
    private void showTextInput() {
        if (isStyle) {
            // Returning to the device mark redraws from edit_bitmap at the current corner;
            // createBitmap itself clears isStyle.
            Bitmap bitmap = createBitmap(edit_bitmap, device_bitmap, water_position);
            mEditSpace.setImageBitmap(bitmap);
            Toast.makeText(mContext, "已切换到所选设备的水印 (￣▽￣)", Toast.LENGTH_SHORT).show();
            isStyle = false;
        } else {
            // Set before launching so that a C.RESULT_OK reply makes refreshEditor draw the style.
            // A C.RESULT_CANCELED reply clears it again in onActivityResult.
            isStyle = true;
            startActivityForResult(new Intent(mContext, StyleActivity.class), C.RESULT_EDIT_TEXT);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
    }

    /**
     * The custom logo saved on the style screen. A null, empty or single-space path means there is
     * none: the URI is null then, and the bundled icon is drawn.
     */
    private Uri getLogoUri() {
        String path = mPreferences.getString("diy_logo", null);
        return !TextUtils.isEmpty(path) && !path.equals(" ") ? Uri.fromFile(new File(path)) : null;
    }

    private Bitmap getLogoBitmap() {
        Uri logo = getLogoUri();
        // The logo is loaded again on every call, so each style redraw reads the saved file or the
        // bundled icon afresh.
        return logo != null ? LandenoUtil.getBitmap(logo) : LandenoUtil.getBitmap(R.drawable.watermark_icon);
    }

    private void refreshEditor() {
        // Redraws the preview from edit_bitmap in the mode isStyle names. Only the style path
        // shows a toast.
        if (isStyle) {
            Bitmap bitmap = createStyle(edit_bitmap, getLogoBitmap(), mPreferences.getString("diy_text", Build.DEVICE), water_position);
            mEditSpace.setImageBitmap(bitmap);
            Toast.makeText(mContext, "已切换到自定义的样式 (￣▽￣)", Toast.LENGTH_SHORT).show();
        } else {
            Bitmap bitmap = createBitmap(edit_bitmap, device_bitmap, water_position);
            mEditSpace.setImageBitmap(bitmap);
        }
    }

    /**
     * Reads the URI twice. The first pass learns only the dimensions, and the second decodes with
     * a sample size that keeps each side within about 1.4 times the target. Any Throwable during
     * the second pass, including running out of memory, gives null.
     */
    public Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        Bitmap resultBitmap = null;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        resolveUri(context, uri, decodeOptions);
        int sampleSize = 1;
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            // The sample size goes up by one until both sides fit within 1.4 times the target. A
            // 4000 px wide photo for a 1000 px view stops at 3, because 4000/2 = 2000 > 1400 but
            // 4000/3 = 1333. With no readable size the loop stops at 1, and a zero-sized view
            // keeps it going until the side divides down to 0.
            if ((decodeOptions.outWidth / sampleSize > maxWidth && decodeOptions.outWidth / sampleSize > maxWidth * 1.4)
                    || (decodeOptions.outHeight / sampleSize > maxHeight && decodeOptions.outHeight / sampleSize > maxHeight * 1.4)) {
                sampleSize++;
            } else
                break;
        }
        decodeOptions.inSampleSize = sampleSize;
        // Bounds-only mode is turned off so this options object now yields pixels, using the
        // sample size found above.
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            resultBitmap = resolveUriForBitmap(context, uri, decodeOptions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }
}
