/*
 * Game activity that preloads its click and move sounds under keys 1 and 2 and turns the back key
 * into an exit dialog. The dialog gets this activity's sound pool and map so that its buttons can
 * play the same sounds.
 */
package com.ralnovel.wanshenma.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralnovel.tvgame29.R;
import com.ralnovel.wanshenma.ui.view.CustomDialog;

import java.util.HashMap;

public class MainActivity extends Activity {
    SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    HashMap soundMap = new HashMap();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundMap.put(1, soundPool.load(this, R.raw.click, 1));
        soundMap.put(2, soundPool.load(this, R.raw.move, 1));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !CustomDialog.ExitDialogIsExist()) {
            CustomDialog.ExitDialog(this, this, soundPool, soundMap);
        }
        // Back is always consumed, so the activity never closes from it directly, and a press
        // while a dialog exists does nothing.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
