/*
 * Switches the exit dialog to its download-complete look after DownloadCallback succeeds: it hides
 * the callback's progress text and bar, then sets the completion images on CustomDialog's static
 * image views, which ExitDialog must already have assigned.
 */
package com.ralnovel.wanshenma.ui.view;

import android.view.View;

import com.ralnovel.tvgame29.R;

class DownloadCompleteRunnable implements Runnable {
    final DownloadCallback owner;

    DownloadCompleteRunnable(DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.progressText.setVisibility(View.GONE);
        owner.progressBar.setVisibility(View.GONE);
        CustomDialog.backGameImage.setBackgroundResource(R.drawable.backgame_complete);
        CustomDialog.quitGameImage.setBackgroundResource(R.drawable.quit_complete);
        // Hides only the quit image; the back image keeps whatever visibility the last focus
        // change gave it.
        CustomDialog.quitGameImage.setVisibility(View.GONE);
    }
}
