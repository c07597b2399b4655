/*
 * Dialog key listener that, on a back-key press, plays the click sound (key 1 in the shared map)
 * and cancels the dialog.
 */
package com.ralnovel.wanshenma.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.KeyEvent;

import com.ralnovel.framework.utils.Utils;

import java.util.HashMap;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final Context context;
    final SoundPool soundPool;
    final HashMap hashMap;

    BackKeyListener(Context context, SoundPool soundPool, HashMap hashMap) {
        this.context = context;
        this.soundPool = soundPool;
        this.hashMap = hashMap;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the down action of back is handled, so the sound plays once per press, and
        // returning false leaves every other key to the dialog's default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        Utils.playSound(context, soundPool, hashMap, 1, 0);
        dialog.cancel();
        return true;
    }
}
