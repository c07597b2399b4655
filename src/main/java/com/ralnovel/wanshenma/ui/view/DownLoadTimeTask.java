/*
 * Background report to REPORT_API with params[0] as the channel and params[1] as the event. The
 * response body is discarded, and network errors are only logged.
 */
package com.ralnovel.wanshenma.ui.view;

import android.os.AsyncTask;
import android.util.Log;

import com.ralnovel.framework.http.SvrInfo;

import java.io.IOException;
import java.net.URL;

class DownLoadTimeTask extends AsyncTask<String, Void, Void> {
    protected Void doInBackground(String... params) {
        try {
            new URL(SvrInfo.REPORT_API + "?channel=" + params[0] + "&event=" + params[1]).openStream().close();
        } catch (IOException e) {
            Log.w("DownLoadTimeTask", e);
        }
        return null;
    }
}
