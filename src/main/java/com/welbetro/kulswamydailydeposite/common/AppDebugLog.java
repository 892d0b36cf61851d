package com.welbetro.kulswamydailydeposite.common;

import android.util.Log;

/**
 * Debug logging of the app; every screen and presenter logs through it.
 */
public class AppDebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
