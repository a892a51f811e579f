/*
 * Validation helpers for email and mobile number input; both return false for null.
 */
package com.project.fasterlead.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks for form input.
 */
public class CommonUtils {
    /** Optional leading +, then 9 to 15 digits. */
    private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{9,15}$");

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * For example "+441234567890" matches, while "12345678" (only 8 digits) and "+44 1234"
     * (contains a space) do not.
     */
    public static boolean isMobileValid(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
