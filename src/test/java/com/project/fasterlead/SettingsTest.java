/*
 * Exercises the change-password and working-time dialogs opened from the drawer. Each test logs
 * in, selects the drawer item by its identifier, fills the dialog, and checks three things: the
 * JSON body posted, the toast, and what AppManager stores afterwards. Whether the dialog fragment
 * is still attached is checked by its tag. A successful save removes the dialog and updates stored
 * values. A local validation failure sends nothing, and a server refusal leaves stored values as
 * they were.
 */
package com.project.fasterlead;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import com.project.fasterlead.utils.AppManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    /**
     * Drawer item identifiers passed to setSelection to open each settings dialog.
     */
    private static final long CHANGE_PASSWORD = 101, SETTING_TIME = 102;

    private void openFromDrawer(long identifier) {
        activity.getDrawer().setSelection(identifier, true);
        await();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Clicking the field opens a TimePickerDialog. The latest dialog is taken from Robolectric,
     * set to the given time and confirmed with its positive button; await then lets the field
     * update.
     */
    private void pickTime(int field, int hour, int minute) {
        click(field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await();
    }

    @Test
    public void changePasswordFromTheDrawer() throws Exception {
        // Logs in by hand instead of through login(), so the email expected in the password-change
        // body is the one typed here.
        start(false);
        click(R.id.remember);
        type(R.id.email, "ann@x.io");
        type(R.id.password, "secret");
        click(R.id.login);
        openFromDrawer(CHANGE_PASSWORD);

        // With the password empty, the input layout shows the error and no request is sent.
        click(R.id.bt_ok);
        assertEquals(string(R.string.please_enter_your_password), ((TextInputLayout) view(R.id.input_pass)).getError());
        assertNull(sent("/api/update_password_mobile"));

        reply("/api/update_password_mobile", SUCCESS);
        type(R.id.password, "n3w-pass");
        click(R.id.bt_ok);
        JSONObject body = new JSONObject(sent("/api/update_password_mobile").getBody().readUtf8());
        assertEquals("ann@x.io", body.getString("email"));
        assertEquals("n3w-pass", body.getString("password"));
        assertEquals(string(R.string.change_password_success), toast());
        // On success the new password replaces the stored preference, and the fragment tagged
        // fragment_change_password is gone.
        assertEquals("n3w-pass", AppManager.getPrefPassword());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_change_password"));
    }

    @Test
    public void changePasswordRepliesOtherThanSuccessKeepTheDialog() {
        login();
        openFromDrawer(CHANGE_PASSWORD);
        type(R.id.password, "n3w-pass");

        reply("/api/update_password_mobile", "{\"error\":\"Password too weak\"}");
        click(R.id.bt_ok);
        assertEquals("Password too weak", toast());

        reply("/api/update_password_mobile", "{\"success\":\"no\"}");
        click(R.id.bt_ok);
        assertEquals(string(R.string.change_password_failed), toast());

        reply("/api/update_password_mobile", 500, "Server down");
        click(R.id.bt_ok);
        assertEquals("Server down", toast());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_change_password"));
    }

    @Test
    public void workingTimeFromTheDrawerIsSaved() throws Exception {
        login();
        openFromDrawer(SETTING_TIME);
        CheckBox enabled = view(R.id.cb_setting_time);
        // The values seen after login are: enabled, 08:00:00 to 17:00:00, with stored status 1.
        assertTrue(enabled.isChecked());
        assertEquals("08:00:00", ((TextView) view(R.id.et_start_time)).getText().toString());
        assertEquals("17:00:00", ((TextView) view(R.id.et_end_time)).getText().toString());

        pickTime(R.id.et_start_time, 9, 30);
        pickTime(R.id.et_end_time, 18, 15);
        // Unchecking the box makes the update send status 2, which is then stored.
        enabled.setChecked(false);
        reply("/api/update_setting_time", SUCCESS);
        click(R.id.btn_update);

        // The token travels as a URL query parameter, and the times and status go in the JSON
        // body.
        assertEquals("tok", sent("/api/update_setting_time").getRequestUrl().queryParameter("token"));
        JSONObject body = new JSONObject(sent("/api/update_setting_time").getBody().readUtf8());
        assertEquals(2, body.getInt("status"));
        // Picked times are sent with an unpadded hour ("9:30:00"), unlike the stored defaults
        // ("08:00:00").
        assertEquals("9:30:00", body.getString("time_start"));
        assertEquals("18:15:00", body.getString("time_end"));
        assertEquals(7, body.getLong("id"));
        assertEquals(2, AppManager.getSettingTime().getStatus());
        assertEquals("9:30:00", AppManager.getSettingTime().getTime_start());
        assertEquals("18:15:00", AppManager.getSettingTime().getTime_end());
        assertEquals(string(R.string.add_time_setting_success), toast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_setting_time"));
    }

    @Test
    public void workingTimeEndingBeforeItsStartOrRejectedIsNotStored() throws Exception {
        login();
        openFromDrawer(SETTING_TIME);

        // An end of 7:45 before the default 08:00 start is rejected locally with start_time_error,
        // and nothing is sent.
        pickTime(R.id.et_end_time, 7, 45);
        click(R.id.btn_update);
        assertEquals(string(R.string.start_time_error), toast());
        assertNull(sent("/api/update_setting_time"));

        // A start of 7:50, now after the 7:45 end, is still rejected.
        pickTime(R.id.et_start_time, 7, 50);
        click(R.id.btn_update);
        assertEquals(string(R.string.start_time_error), toast());
        assertNull(sent("/api/update_setting_time"));

        // End equal to start (7:50) passes the check and sends the request, so equal times are
        // accepted.
        pickTime(R.id.et_end_time, 7, 50);
        // A server error toasts its text and leaves the stored setting at 08:00:00, 17:00:00 and
        // status 1.
        reply("/api/update_setting_time", "{\"error\":\"Not allowed\"}");
        click(R.id.btn_update);
        assertEquals("7:50:00", new JSONObject(sent("/api/update_setting_time").getBody().readUtf8()).getString("time_end"));
        assertEquals("Not allowed", toast());
        assertEquals("08:00:00", AppManager.getSettingTime().getTime_start());
        assertEquals("17:00:00", AppManager.getSettingTime().getTime_end());
        assertEquals(1, AppManager.getSettingTime().getStatus());

        // An empty reply gives the generic failure message and still leaves the stored end time
        // unchanged.
        reply("/api/update_setting_time", "{}");
        click(R.id.btn_update);
        assertEquals(string(R.string.add_time_setting_failed), toast());
        assertEquals("17:00:00", AppManager.getSettingTime().getTime_end());
    }
}
