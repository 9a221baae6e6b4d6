/*
 * Builds the settings screen from R.xml.pref_main and keeps each preference's summary in step with
 * the default SharedPreferences. onCreate looks up the preferences, fills their summaries and
 * wires the logo, about and license clicks. It also registers this fragment as the change
 * listener, which onDestroy removes. Changes then go through onSharedPreferenceChanged, which
 * refreshes a summary or sends an action to DaemonService. Picking a logo runs choose, and the
 * result comes back in onActivityResult, whose write to diy_logo fires the listener again.
 */
package com.landeno.watermark.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.landeno.watermark.C;
import com.landeno.watermark.R;
import com.landeno.watermark.service.DaemonService;
import com.landeno.watermark.util.LandenoUtil;

import java.io.File;

/**
 各种配置的Fragment*/
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "SettingsFragment";
    private SharedPreferences mPreferences;
    /**
     * Created once in onCreate and reused by onActivityResult for the diy_logo write.
     */
    private SharedPreferences.Editor mPreferencesEditor;
    @SuppressWarnings("deprecation")
    private SwitchPreference mAutoAddSwitch;
    @SuppressWarnings("deprecation")
    private Preference mDiyLogo;
    @SuppressWarnings("deprecation")
    private CheckBoxPreference mKeepNotifyCheckBox, mAutoRunCheckBox;
    @SuppressWarnings("deprecation")
    private EditTextPreference mDiyTextEditText, mSavePathEditText;

    private Context mContext;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_main);
        // The host activity must contain views with these two ids; this screen hides both of them.
        getActivity().findViewById(R.id.action_done).setVisibility(View.GONE);
        getActivity().findViewById(R.id.action_share).setVisibility(View.GONE);

        mContext = getActivity();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPreferencesEditor = mPreferences.edit();
        // From here on, each write that changes a value in the default preferences reaches
        // onSharedPreferenceChanged, including this fragment's own write in onActivityResult.
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        // Used only as the save_path summary when that preference's text is the empty string; it
        // is never stored. If the public Pictures folder were /storage/emulated/0/Pictures, the
        // summary would read /storage/emulated/0/Pictures/YWatermark.
        final String DEFAULT_SAVE_PATH = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "YWatermark";

        mSavePathEditText = (EditTextPreference) findPreference("save_path");
        mDiyLogo = findPreference("diy_logo");
        mDiyTextEditText = (EditTextPreference) findPreference("diy_text");
        mAutoAddSwitch = (SwitchPreference) findPreference("auto_watermark");
        mKeepNotifyCheckBox = (CheckBoxPreference) findPreference("keep_notification");
        mAutoRunCheckBox = (CheckBoxPreference) findPreference("auto_run");
        Preference mAbout = findPreference("about");
        Preference mLicense = findPreference("license");

        // 初始化数据，将值填入配置中
        mSavePathEditText.setSummary((!(mSavePathEditText.getText() + "").equals("")) ? mSavePathEditText.getText() + "" : DEFAULT_SAVE_PATH);
        // An unset diy_logo and an empty diy_text both show the literal string "null" as their
        // summary, and onSharedPreferenceChanged repeats these same two rules.
        mDiyLogo.setSummary(mPreferences.getString("diy_logo", "null"));
        mDiyTextEditText.setSummary(((mDiyTextEditText.getText() + "").equals("")) ? "null" : mDiyTextEditText.getText() + "");
        // The auto watermark switch can be used only once default_device_name holds something
        // other than the literal "null"; a missing key also returns "null" and so leaves the
        // switch disabled.
        if (mPreferences.getString("default_device_name", "null").equals("null")) mAutoAddSwitch.setEnabled(false);
        else mAutoAddSwitch.setEnabled(true);
        // For version name 1.2 and version code 5, the title reads the app name followed by "
        // v1.2(5)".
        mAbout.setTitle(getString(R.string.app_name) + " v" + LandenoUtil.getVersionName() + "(" + LandenoUtil.getVersionCode() + ")");

        mDiyLogo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return choose();
            }
        });
        mAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String url = "https://repo.example/app";
                // When the package checked here is installed, the page opens in a Custom Tab
                // tinted with colorPrimary; otherwise a plain ACTION_VIEW intent goes to whatever
                // app handles the Uri.
                if (LandenoUtil.isAppInstalled(mContext, "com.android.chrome")) {
                    new CustomTabsIntent.Builder()
                            .setToolbarColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            .build().launchUrl(mContext, Uri.parse(url));
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                return false;
            }
        });
        mLicense.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new WebView is built on each click. It loads the bundled LICENSE.html asset,
                // scaled to the dialog width by the wide viewport and overview settings, with
                // pinch zoom on but the on-screen zoom buttons hidden.
                WebView mWebView = new WebView(mContext);
                mWebView.getSettings().setSupportZoom(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.getSettings().setDisplayZoomControls(false);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.loadUrl("file:///android_asset/LICENSE.html");
                new AlertDialog.Builder(mContext)
                        .setView(mWebView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The listener registered in onCreate goes with this screen.
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Called for any key written to the default preferences while registered, not only for keys on
     * this screen. Keys with no case, such as auto_run, fall through to default and change nothing
     * here.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // 配置发生变化
        switch (key) {
            // 自动添加开关
            case "auto_watermark":
                // Reads the switch itself rather than sharedPreferences, and each toggle sends a
                // single start or stop action to DaemonService through startService.
                if (mAutoAddSwitch.isChecked()) {
                    mContext.startService(new Intent(mContext, DaemonService.class).setAction("com.landeno.watermark.DaemonService.action.ACTION_START"));
                } else {
                    mContext.startService(new Intent(mContext, DaemonService.class).setAction("com.landeno.watermark.DaemonService.action.ACTION_STOP"));
                }
                break;
            case "save_path":
                // Unlike onCreate, this applies no fallback to the default path, so the summary
                // shows exactly the new text.
                mSavePathEditText.setSummary(mSavePathEditText.getText());
                break;
            case "diy_logo":
                // Reached after onActivityResult writes the picked path, so the summary updates
                // without the screen being rebuilt.
                mDiyLogo.setSummary(mPreferences.getString("diy_logo", "null"));
                break;
            case "diy_text":
                mDiyTextEditText.setSummary(((mDiyTextEditText.getText() + "").equals("")) ? "null" : mDiyTextEditText.getText() + "");
                break;
            case "keep_notification":
                // The stored value, false when absent, decides whether DaemonService is asked to
                // show or hide its notification.
                if(sharedPreferences.getBoolean(key, false)){
                    mContext.startService(new Intent(mContext, DaemonService.class).setAction("com.landeno.watermark.DaemonService.action.ACTION_SHOW_NOTIFICATION"));
                }
                else{
                    mContext.startService(new Intent(mContext, DaemonService.class).setAction("com.landeno.watermark.DaemonService.action.ACTION_HIDE_NOTIFICATION"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null result is stored. The path comes from LandenoUtil.getFilePath on the
        // returned Uri, and apply writes it without blocking, so the change then reaches
        // onSharedPreferenceChanged under diy_logo.
        if (data != null) {
            mPreferencesEditor.putString("diy_logo", LandenoUtil.getFilePath(data.getData()));
            mPreferencesEditor.apply();
        }
    }

    // 选择图片
    private boolean choose() {
        // Asks for any image through ACTION_PICK, wrapped in a chooser titled with
        // R.string.picture_choose so the user picks which app answers.
        Intent pickIntent = new Intent();
        pickIntent.setAction(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(pickIntent, getString(R.string.picture_choose));
        // The request code is not checked in onActivityResult. Returning true marks the click as
        // handled.
        startActivityForResult(chooserIntent, C.RESULT_PICK_IMAGE);
        return true;
    }

}
