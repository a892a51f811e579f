package com.project.fasterlead.phonecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.MLog;

/**
 * Listens for TelephonyManager.ACTION_PHONE_STATE_CHANGED. When a call ends (off-hook, then idle)
 * it stores a call note for the lead last opened, which LeadDetailFragment turns into the
 * call-status dialog once the lead's detail has loaded.
 */
public class CallReceiver extends BroadcastReceiver {
    private static final String TAG = "CallReceiver";

    /** The lead whose detail screen was opened last; set by LeadDetailFragment. */
    public static long leadId;

    /** The last phone state seen, one of TelephonyManager.EXTRA_STATE_*. */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
            return;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null)
            return;

        MLog.log(1, TAG + " state:" + state);
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)
                && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(lastState)) {
            AppManager.setCallLogs("Call to lead " + leadId + " ended");
        }
        lastState = state;
    }
}
