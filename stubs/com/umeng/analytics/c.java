// Stand-in for the Umeng analytics service: logs each event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class c {
    public static void onEventValue(Context context, String event, Map map, int value) {
        Log.i("analytics", event + " " + map + " " + value);
    }
}
