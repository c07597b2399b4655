/*
 * Confirm-button listener for the exit dialog: it plays the click sound, dismisses the dialog held
 * in CustomDialog.tips_dlg, and then finishes the activity.
 */
package com.ralnovel.wanshenma.ui.view;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.view.View;

import com.ralnovel.framework.utils.Utils;

import java.util.HashMap;

class ConfirmClickListener implements View.OnClickListener {
    final Context context;
    final SoundPool soundPool;
    final HashMap hashMap;
    final Activity activity;

    ConfirmClickListener(Context context, SoundPool soundPool, HashMap hashMap, Activity activity) {
        this.context = context;
        this.soundPool = soundPool;
        this.hashMap = hashMap;
        this.activity = activity;
    }

    public void onClick(View v) {
        Utils.playSound(context, soundPool, hashMap, 1, 0);
        // tips_dlg is a static field, so it must hold the dialog that is showing when this is
        // clicked, or it must be non-null at least.
        CustomDialog.tips_dlg.dismiss();
        activity.finish();
    }
}
