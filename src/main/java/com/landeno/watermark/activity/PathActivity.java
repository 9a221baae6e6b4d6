/*
 * Shows and edits the list of folders watched for new photos, kept in the "listen_path" preference
 * as one string that is read back by splitting on "&". When the preference is absent, the public
 * DCIM folder is the only entry. The toolbar menu opens an image picker, and onActivityResult cuts
 * the file name off the picked image's path and appends that folder; a long press on a row removes
 * that entry. After each write the adapter re-reads the preference through notifyChanged, so the
 * preference, not the adapter's array, holds the real list.
 */
package com.landeno.watermark.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landeno.watermark.BaseActivity;
import com.landeno.watermark.C;
import com.landeno.watermark.R;
import com.landeno.watermark.util.LandenoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PathActivity extends BaseActivity {
    private static final String TAG = "PathActivity";
    private Context mContext;
    /**
     * Absolute path of the public DCIM folder; it is the fallback every time "listen_path" is
     * read, and it is shown in the header text view.
     */
    private String mDefaultPath;
    private SharedPreferences mPreferences;
    private Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path);
        getWindow().setBackgroundDrawableResource(R.color.colorPrimaryDark);
        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);
        Toolbar mToolbar = findViewById(R.id.mToolbar);
        mContext = this;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mDefaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        mToolbar.setTitle("监听相片路径");
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.inflateMenu(R.menu.activity_path_toolbar);
        ((TextView) findViewById(R.id.textView)).setText(mDefaultPath);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // For example, a stored value "/a/DCIM&/b/Pictures" gives two rows, and with nothing
        // stored the list holds just mDefaultPath.
        String[] paths = mPreferences.getString("listen_path", mDefaultPath).split("&");
        mAdapter = new Adapter(paths);
        mRecyclerView.setAdapter(mAdapter);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                /**
                 * 从一张照片获取路径，并将其所在文件夹加入监听文件夹
                 */
                Toast.makeText(mContext, "选择一张照片以便于获取路径", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();//获取来自图库的图片
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                Intent chooseIntent = Intent.createChooser(intent, getString(R.string.picture_choose));
                // The request code is not checked on return, so any result carrying a Uri is taken
                // as a folder pick.
                startActivityForResult(chooseIntent, C.RESULT_PICK_IMAGE);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns no Intent or no Uri, and then nothing is saved.
        if (data == null || data.getData() == null) return;
        String[] paths_orig = mPreferences.getString("listen_path", mDefaultPath).split("&");
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before adding.
        List<String> pathCollection = new ArrayList<>(Arrays.asList(paths_orig));
        // The regex drops the last slash and the name after it, e.g.
        // "/storage/emulated/0/DCIM/Camera/IMG_1.jpg" becomes "/storage/emulated/0/DCIM/Camera".
        // Folders already in the list are not checked for, so picking twice from one folder lists
        // it twice.
        pathCollection.add(LandenoUtil.getFilePath(data.getData()).replaceAll("\\/[^/\\\\\\\\]+$", ""));
        LandenoUtil.putStringArray(mPreferences, "listen_path", pathCollection.toArray(new String[0]));
        // Reloads from the preference so the new folder appears at once.
        mAdapter.notifyChanged();
    }

    /**
     * 可用于路径预览与删除的Adapter
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Snapshot of the split preference; notifyChanged replaces it as a whole rather than
         * editing it in place.
         */
        private String[] mData;

        Adapter(String[] strings) {
            mData = strings;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain TextViews built in code, which is why ViewHolder can cast itemView
            // straight to TextView.
            TextView mTextView = new TextView(mContext);
            mTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTextView.setPadding(
                    LandenoUtil.getPixel(R.dimen.paddingLeft),
                    LandenoUtil.getPixel(R.dimen.paddingTop),
                    LandenoUtil.getPixel(R.dimen.paddingRight),
                    LandenoUtil.getPixel(R.dimen.paddingBottom)
            );
            // Resolving selectableItemBackground from the theme gives the standard touch-feedback
            // drawable to use as the row background.
            TypedValue outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            mTextView.setBackgroundResource(outValue.resourceId);
            return new ViewHolder(mTextView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mTextView.setText(mData[position]);
            holder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's current adapter position is read at click time, because the
                    // position passed to onBindViewHolder can be stale after the data changes.
                    Toast.makeText(mContext, mData[holder.getAdapterPosition()], Toast.LENGTH_SHORT).show();
                }
            });
            holder.mTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Copied into a mutable list; remove is given an int, so it deletes by index
                    // rather than by value, and only the pressed row goes even if the same path
                    // appears twice.
                    List<String> pathCollection = new ArrayList<>(Arrays.asList(mData));
                    pathCollection.remove(holder.getAdapterPosition());
                    LandenoUtil.putStringArray(mPreferences, "listen_path", pathCollection.toArray(new String[0]));
                    notifyChanged();
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.length;
        }

        void notifyChanged() {
            // Re-reading the preference keeps mData in step with what the picker or a long press
            // just wrote.
            mData = mPreferences.getString("listen_path", mDefaultPath).split("&");
            notifyDataSetChanged();
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView;
        }
    }
}
