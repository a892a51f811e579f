package com.project.fasterlead.utils;

import android.util.Log;

/**
 * App-wide logging under one tag. Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 and above error.
 */
public class MLog {
    private static final String TAG = "FasterLead";

    public static void log(int level, String msg) {
        switch (level) {
            case 0:
                Log.v(TAG, msg);
                break;
            case 1:
                Log.d(TAG, msg);
                break;
            case 2:
                Log.i(TAG, msg);
                break;
            case 3:
                Log.w(TAG, msg);
                break;
            default:
                Log.e(TAG, msg);
                break;
        }
    }
}
