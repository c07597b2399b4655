/*
 * Static Android helpers used by the dialog listeners: reading the channel from manifest
 * meta-data, checking files and installed packages, playing a pooled sound at the music stream's
 * current volume, and opening the package installer. Only readMetaDataFromApplication writes
 * shared state, keeping its last result in MEATE_DATA.
 */
package com.ralnovel.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;

public class Utils {
    /**
     * Holds the last value read by readMetaDataFromApplication and stays empty until that method
     * runs.
     */
    public static String MEATE_DATA = "";

    public static String readMetaDataFromApplication(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Missing meta-data or a missing UMENG_CHANNEL key both give an empty string, never
            // null.
            return MEATE_DATA = metaData == null ? "" : metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return MEATE_DATA = "";
        }
    }

    public static boolean isFileExists(File folder, String name) {
        // False for a directory as well as for a missing file.
        return new File(folder, name).isFile();
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean checkPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void playSound(Context context, SoundPool soundPool, HashMap hashMap, int sound, int loop) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The music stream's level as a fraction of its maximum, used for both channels; level 6
        // of 15 gives 0.4.
        float volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // hashMap must map the sound key to an ID returned by SoundPool.load, because an absent
        // key makes the Integer unboxing throw NullPointerException.
        soundPool.play((Integer) hashMap.get(sound), volume, volume, 1, loop, 1f);
    }

    public static void installAPK(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
