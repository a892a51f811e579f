package com.project.fasterlead.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

/**
 * Preferences in one SharedPreferences file, and facts about this device.
 */
public class Utils {
    private static final String PREF_FILE = "fasterlead_prefs";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public Utils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPrefs = mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or "" when none.
     */
    public String getStringPref(String key) {
        return mPrefs.getString(key, "");
    }

    public void setStringPref(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * The stored flag, or false when none.
     */
    public boolean getBooleanPref(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void setBoolPref(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * An id for this device: Settings.Secure.ANDROID_ID, which needs no permission.
     */
    public String getDeviceIMEI() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
