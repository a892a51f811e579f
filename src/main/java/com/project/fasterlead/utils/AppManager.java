/*
 * Holds app-wide static state and helpers shared across screens. The constructor must run first:
 * it stores the context, builds the Utils instance that every preference getter and setter goes
 * through, and loads two typefaces from assets. Until then, mUtils and mContext are null, and
 * those calls throw NullPointerException. The class also caches the current account, device info,
 * call statuses, time settings and call logs in static fields that other code reads back through
 * getters. It also offers keyboard, grid-column, username-validation and MD5 hex helpers.
 */
package com.project.fasterlead.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.project.fasterlead.models.Account;
import com.project.fasterlead.models.CallStatus;
import com.project.fasterlead.models.DeviceInfo;
import com.project.fasterlead.models.SettingTime;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class AppManager {

    public static final int PERMISSIONS_CODE = 100; // number > 0

    /**
     * Preference keys passed to the Utils string and boolean preference methods; changing one
     * orphans any value already stored under the old key.
     */
    public final static String PREF_INTRO = "pref_intro";
    public final static String PREF_USER_ID = "pref_user_id";// user's id
    public final static String PREF_PHONE_NUMBER = "pref_phone_number";
    public final static String PREF_TOKEN = "pref_token";// user's token
    public final static String PREF_TOKEN_NOTIFY = "pref_token_notify";
    public final static String PREF_REMEMBER_LOGIN = "pref_remember_login";
    public final static String PREF_EMAIL = "pref_email";// user's email
    public final static String PREF_PASSWORD = "pref_password";// user's password
    public final static String PREF_LANGUAGE = "pref_language";

    public static Typeface mTfRegular, mTfLight;
    public static Utils mUtils;

    private static Context mContext;

    /**
     * Starts as an empty list so getCallStatus and getCallType return null instead of throwing
     * before a list has been set.
     */
    private static List<CallStatus> callStatusList = new ArrayList<>();
    /**
     * Default instance so getSettingTime never returns null before setSettingTime is called,
     * unless null is passed in.
     */
    private static SettingTime settingTime = new SettingTime();

    public static String callLogs;

    private static Account currentAccount;
    private static DeviceInfo deviceInfo;

    /**
     * Every new instance overwrites the static fields, so the most recently supplied context and
     * Utils are the ones all static methods use.
     */
    public AppManager(Context context) {
        mContext = context;
        mUtils = new Utils(mContext);
        mTfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        mTfLight = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Takes the window token from the activity's focused view; with nothing focused, the call does
     * nothing.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses the stored context rather than the view's, so it depends on the constructor having run.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public static void openKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    public static String getPrefTokenNotify() {
        return mUtils.getStringPref(PREF_TOKEN_NOTIFY);
    }

    public static void setPrefTokenNotify(String token) {
        mUtils.setStringPref(PREF_TOKEN_NOTIFY, token);
    }

    public static String getPrefToken() {
        return mUtils.getStringPref(PREF_TOKEN);
    }

    public static void setPrefToken(String token) {
        mUtils.setStringPref(PREF_TOKEN, token);
    }

    public static String getPrefPhoneNumber() {
        return mUtils.getStringPref(PREF_PHONE_NUMBER);
    }

    public static void setPrefPhoneNumber(String userID) {
        mUtils.setStringPref(PREF_PHONE_NUMBER, userID);
    }

    public static void setPrefRememberLogin(boolean isRemember) {
        mUtils.setBoolPref(PREF_REMEMBER_LOGIN, isRemember);
    }

    public static boolean getPrefRememberLogin() {
        return mUtils.getBooleanPref(PREF_REMEMBER_LOGIN);
    }

    public static void setPrefEmail(String email) {
        mUtils.setStringPref(PREF_EMAIL, email);
    }

    public static String getPrefEmail() {
        return mUtils.getStringPref(PREF_EMAIL);
    }

    public static void setPrefPassword(String password) {
        mUtils.setStringPref(PREF_PASSWORD, password);
    }

    public static String getPrefPassword() {
        return mUtils.getStringPref(PREF_PASSWORD);
    }

    public static String getPrefUserId() {
        return mUtils.getStringPref(PREF_USER_ID);
    }

    public static void setPrefUserId(String userID) {
        mUtils.setStringPref(PREF_USER_ID, userID);
    }

    /**
     * Clears only the token, email, password and remember flag; user id, phone number, notify
     * token, intro and language values stay stored.
     */
    public static void resetUser() {
        setPrefToken("");
        setPrefEmail("");
        setPrefPassword("");
        setPrefRememberLogin(false);
    }

    /**
     * Only ASCII letters and digits are accepted, with at least one character: "abc123" passes,
     * "ab_c" and "" fail, and null fails at the isEmpty check.
     */
    public static boolean validateUsername(String username) {
        if (StringUtils.isEmpty(username))
            return false;
        String patterns = "[A-Za-z0-9]+";
        Pattern pattern = Pattern.compile(patterns);
        return pattern.matcher(username).matches();
    }

    /**
     * Converts screen width to dp and truncates per 70dp column: 1080 px at density 3.0 gives 360
     * dp, 360 / 70 = 5.14, so 5 columns. A width under 70dp gives 0.
     */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float columnWidth = 70;
        return (int) (dpWidth / columnWidth);
    }

    /**
     * Same calculation with 150dp columns: 360 dp / 150 = 2.4, so 2 columns.
     */
    public static int calculateNoOfColumnsConsultant(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float columnWidth = 150;
        return (int) (dpWidth / columnWidth);
    }


    public static boolean getPrefIntro() {
        return mUtils.getBooleanPref(PREF_INTRO);
    }

    public static void setPrefIntro(boolean isShown) {
        mUtils.setBoolPref(PREF_INTRO, isShown);
    }

    /* security */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII input.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255. A value like 0x0A yields
                // "a" and is padded to "0a", so every byte adds two hex characters and the result
                // is 32 characters long.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable, so callers get an empty string
        // rather than an exception.
        return "";
    }

    public static Account getCurrentAccount() {
        return currentAccount;
    }

    public static void setCurrentAccount(Account currentAccount) {
        AppManager.currentAccount = currentAccount;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Rebuilds deviceInfo each call; getDeviceInfo returns null until this has run at least once.
     */
    public static void setDeviceInfo() {

        // Prefers the notify token already saved in preferences and asks Firebase for a token only
        // when none is stored.
        String token = getPrefTokenNotify();
        if (TextUtils.isEmpty(token))
            token = FirebaseInstanceId.getInstance().getToken();

        deviceInfo = new DeviceInfo();
        deviceInfo.setToken(token);
        // The uuid field is filled with whatever getDeviceIMEI returns.
        deviceInfo.setUuid(mUtils.getDeviceIMEI());
        deviceInfo.setName(mUtils.getDeviceName());
        deviceInfo.setVersion(mUtils.getAndroidVersion());
    }

    public static List<CallStatus> getCallStatusList() {
        return callStatusList;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up in lookups.
     */
    public static void setCallStatusList(List<CallStatus> callStatusList) {
        AppManager.callStatusList = callStatusList;
    }

    /**
     * Linear scan returning the title of the first status whose id matches; no match yields null.
     */
    public static String getCallStatus(int id) {
        for (CallStatus status : callStatusList) {
            if (status.getId() == id) {
                return status.getTitle();
            }
        }
        return null;
    }

    /**
     * Returns a boxed Long so that null can signal that no status has the given id.
     */
    public static Long getCallType(int id) {
        for (CallStatus status : callStatusList) {
            if (status.getId() == id) {
                return status.getType();
            }
        }
        return null;
    }

    public static SettingTime getSettingTime() {
        return settingTime;
    }

    public static void setSettingTime(SettingTime settingTime) {
        AppManager.settingTime = settingTime;
    }

    public static String getCallLogs() {
        return callLogs;
    }

    /**
     * Kept only in memory in a static field; the value is gone when the process ends.
     */
    public static void setCallLogs(String callLogs) {
        AppManager.callLogs = callLogs;
    }

}
