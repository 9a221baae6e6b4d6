/*
 * Lets the user edit the watermark's two text lines and pick a logo image, saving them in the
 * default shared preferences under "diy_text" and "diy_logo". The two text lines are stored as one
 * string joined by the two characters backslash and n, and the same separator is split on when the
 * screen opens. The logo path is saved as soon as an image is picked, and cleared by a long press,
 * apart from the OK and Cancel buttons, which only decide whether "diy_text" is written.
 */
package com.landeno.watermark.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.landeno.watermark.BaseActivity;
import com.landeno.watermark.C;
import com.landeno.watermark.R;
import com.landeno.watermark.util.LandenoUtil;

/**
 * Edits the watermark title, subtitle and logo path. It returns C.RESULT_OK after saving and
 * C.RESULT_CANCELED on cancel or back.
 */
public class StyleActivity extends BaseActivity {
    private static final String TAG = "StyleActivity";
    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * One editor is shared by every save on this screen, and each change is committed with
     * apply().
     */
    private SharedPreferences.Editor mPreferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style);
        mContext = this;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferencesEditor = mPreferences.edit();
        final EditText mEditTitle = findViewById(R.id.edit_title);
        final EditText mEditSubtitle = findViewById(R.id.edit_subtitle);
        final EditText mEditLogo = findViewById(R.id.edit_logo);
        Button mActionOk = findViewById(R.id.edit_text_ok);
        Button mActionCancel = findViewById(R.id.edit_text_cancel);
        /*
          默认文本使用build信息
         */
        String text = mPreferences.getString("diy_text", Build.MANUFACTURER);
        // The default value equals the manufacturer string, so an unset preference, or one saved
        // as just the manufacturer, shows the manufacturer as title and the device name as
        // subtitle.
        if (text.equals(Build.MANUFACTURER)) {
            mEditTitle.setText(Build.MANUFACTURER);
            mEditSubtitle.setText(Build.DEVICE);
        } else {
            // The regex matches a literal backslash followed by n, the separator written on save;
            // e.g. "Title\nSub" gives title "Title" and subtitle "Sub", while a value without the
            // separator fills only the title.
            final String[] parts = text.split("\\\\n");
            mEditTitle.setText(parts[0]);
            if (parts.length >= 2) {
                mEditSubtitle.setText(parts[1]);
            }
        }
        /*
         初始化logo路径文本，未设置时显示一个空格
         */
        mEditLogo.setText(mPreferences.getString("diy_logo", " "));
        mActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joined with the same literal backslash-n separator that onCreate splits on.
                String text = mEditTitle.getText().toString() + "\\n" + mEditSubtitle.getText().toString();
                /*
                  当某编辑框为空时，只保存另一个编辑框的文本
                 */
                if (text.startsWith("\\n") || text.endsWith("\\n")) {
                    // If both boxes are empty the text is only the separator, which starts with
                    // it, so the empty subtitle text is what gets stored.
                    text = text.startsWith("\\n") ? mEditSubtitle.getText().toString() : mEditTitle.getText().toString();
                }
                mPreferencesEditor.putString("diy_text", text);
                mPreferencesEditor.apply();
                StyleActivity.this.setResult(C.RESULT_OK);//返回码3代表保存
                StyleActivity.this.finish();
                StyleActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
        });
        mActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StyleActivity.this.setResult(C.RESULT_CANCELED);//返回码4代表取消
                StyleActivity.this.finish();
                StyleActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
        });
        mEditLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose();
            }
        });
        mEditLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing puts the logo back in the unset state, shown as a single space just as
                // on first load.
                mPreferencesEditor.remove("diy_logo");
                mPreferencesEditor.apply();
                mEditLogo.setText(" ");
                return true;
            }
        });
    }

    /**
     * 选择图片后获取路径
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is handled here, and a null Intent saves nothing. The picked path is
        // stored right away, so leaving with Cancel or back keeps the new logo.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String path = LandenoUtil.getFilePath(data.getData());
            mPreferencesEditor.putString("diy_logo", path);
            mPreferencesEditor.apply();
            ((EditText) findViewById(R.id.edit_logo)).setText(path);
        }
    }

    /*
      唤起系统图片选择器
     */
    private void choose() {
        Intent intent = new Intent();//获取来自图库的图片
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.picture_choose));
        try {
            // An exception thrown while launching is caught and reported with a toast instead of
            // being passed on.
            startActivityForResult(chooserIntent, C.RESULT_PICK_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "找不到图片选择器：（", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回键按取消处理，不保存更改
     */
    @Override
    public void onBackPressed() {
        // Gives the same result and transition as the Cancel button, so "diy_text" is left as it
        // was.
        setResult(C.RESULT_CANCELED);//返回码4代表取消
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

}
