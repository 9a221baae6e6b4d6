/*
 * On boot completion, and only when auto_run is on, sends DaemonService a command that shows or
 * hides its notification, then a second command that starts folder watching when auto_add is on.
 */
package com.landeno.watermark.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.landeno.watermark.C;

/**
 * 开机后按auto_run启动DaemonService，与编辑器启动时相同
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Either condition alone stops everything: any other broadcast action, or auto_run off or
        // never saved, sends no command.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || !preferences.getBoolean(C.key.AUTO_RUN, false)) {
            return;
        }
        Intent daemon = new Intent(context, DaemonService.class);
        // Each command is sent on a copy of the base intent, so setting the action on one does not
        // change the other.
        context.startService(new Intent(daemon).setAction(preferences.getBoolean(C.key.KEEP_NOTIFY, false)
                ? DaemonService.ACTION_SHOW_NOTIFICATION : DaemonService.ACTION_HIDE_NOTIFICATION));
        if (preferences.getBoolean(C.key.AUTO_ADD, false)) {
            context.startService(new Intent(daemon).setAction(DaemonService.ACTION_START));
        }
    }
}
