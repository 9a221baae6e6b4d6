/*
 * Background service driven by the four action strings: start and stop control a list of
 * FileObservers over the configured folders, and show or hide control an ongoing foreground
 * notification. File events are posted to the main thread, where each file that decodes as an
 * image is handed once to ProcessService with the saved default device drawable. After every
 * command the service stops itself when it is neither watching nor showing the notification.
 */
package com.landeno.watermark.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.landeno.watermark.C;
import com.landeno.watermark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 后台服务：监听路径中的新照片自动添加默认设备的水印，可保持一个常驻通知
 */
public class DaemonService extends Service {
    public static final String ACTION_START = "com.landeno.watermark.DaemonService.action.ACTION_START";
    public static final String ACTION_STOP = "com.landeno.watermark.DaemonService.action.ACTION_STOP";
    public static final String ACTION_SHOW_NOTIFICATION = "com.landeno.watermark.DaemonService.action.ACTION_SHOW_NOTIFICATION";
    public static final String ACTION_HIDE_NOTIFICATION = "com.landeno.watermark.DaemonService.action.ACTION_HIDE_NOTIFICATION";
    private static final String CHANNEL = "daemon";
    private static final int NOTIFICATION_ID = 1;

    private final List<FileObserver> mObservers = new ArrayList<>();
    // 已处理过的照片，每张只加一次水印
    private final Set<String> mHandled = new HashSet<>();
    /**
     * FileObserver callbacks arrive on their own thread, so posting here keeps mHandled and
     * mObservers touched on the main thread together with onStartCommand.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True while the foreground notification is up; together with mObservers it decides whether
     * the service may stop.
     */
    private boolean mNotifying;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a null action matches no case, so only the stop check below runs.
        String action = intent == null ? "" : intent.getAction() + "";
        switch (action) {
            case ACTION_START:
                startWatching();
                break;
            case ACTION_STOP:
                stopWatching();
                break;
            case ACTION_SHOW_NOTIFICATION:
                showNotification();
                break;
            case ACTION_HIDE_NOTIFICATION:
                // Passing true also removes the notification along with leaving the foreground
                // state.
                stopForeground(true);
                mNotifying = false;
                break;
        }
        // Checked after every command, so for example HIDE with nothing watched ends the service,
        // while watching keeps it alive without a notification.
        if (mObservers.isEmpty() && !mNotifying) {
            stopSelf();
        }
        // Not sticky: if the process is killed the system does not recreate the service, so
        // watching resumes only on a new START, such as the one the boot receiver sends.
        return START_NOT_STICKY;
    }

    /**
     * 监听每个listen_path文件夹；事件在主线程处理
     */
    private void startWatching() {
        // Clears existing observers first, so a repeated START replaces the watch list instead of
        // adding a second observer for the same folders.
        stopWatching();
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // Falls back to the public DCIM folder when listen_path was never saved; a saved value is
        // an '&'-joined folder list.
        String paths = PreferenceManager.getDefaultSharedPreferences(this).getString(C.key.LISTEN_PATH, dcim);
        for (final String path : paths.split("&")) {
            // One photo can raise several of these events, for example creation of an empty file
            // followed by a close after writing; the bounds check and mHandled in addWatermark
            // reduce that to one hand-off.
            FileObserver observer = new FileObserver(path, FileObserver.CREATE | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
                @Override
                public void onEvent(int event, final String name) {
                    // Events on the watched folder itself carry no file name and are skipped.
                    if (name == null) return;
                    // The file path is rebuilt from the observer's own folder and the event's
                    // name.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addWatermark(new File(path, name));
                        }
                    });
                }
            };
            observer.startWatching();
            mObservers.add(observer);
        }
    }

    private void stopWatching() {
        for (FileObserver observer : mObservers) {
            observer.stopWatching();
        }
        mObservers.clear();
    }

    /**
     * 能解码出尺寸的才是图片；刚创建还没写入的文件等下一个事件
     */
    private void addWatermark(File file) {
        // A post queued before stopWatching still runs; this drops it once watching has ended.
        if (mObservers.isEmpty()) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the header without allocating pixels; outWidth stays
        // non-positive when the file is not a readable image yet, such as one just created and
        // still empty.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // add returns false for a path already seen, so later events for the same file are
        // ignored; nothing is ever removed from the set while the service lives.
        if (options.outWidth > 0 && mHandled.add(file.getPath())) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Always uses the bottom-left position; with no saved default device the drawable id
            // passed is 0.
            ProcessService.startAction(this, Uri.fromFile(file), preferences.getInt(C.key.DEFAULT_DEVICE_DRAWABLE, 0), C.POSITION_BOTTOM_LEFT, 0, false);
        }
    }

    private void showNotification() {
        // Channels exist only from Android O; creating a channel that already exists has no
        // effect, so it is not checked first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.watermark_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在后台运行")
                .setOngoing(true)
                .build();
        // Keeps the service running in the foreground with the ongoing notification until HIDE
        // calls stopForeground.
        startForeground(NOTIFICATION_ID, notification);
        mNotifying = true;
    }

    @Override
    public void onDestroy() {
        // Stops every observer so none keeps posting events after the service is gone.
        stopWatching();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
