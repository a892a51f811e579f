/*
 * Tests the lead detail screen reached by tapping the single listed row: its fields, status dot
 * and history, the floating menu's call, message and add-contact actions, and how phone state
 * broadcasts turn a finished call into a status dialog. openLead installs replies for the list, a
 * lead with a chosen status and one history entry, then logs in and opens the row. resume pauses
 * and resumes the activity, which the tests use to make the screen fetch the lead again. phone
 * feeds CallReceiver the broadcast the system would send, and dot checks status colour by the
 * drawable resource the toolbar dot was created from.
 */
package com.project.fasterlead;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.project.fasterlead.phonecall.CallReceiver;
import com.project.fasterlead.ui.dialog.ActionStatusDialogFragment;
import com.project.fasterlead.ui.fragment.lead.LeadDetailFragment;
import com.project.fasterlead.utils.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeadDetailTest extends AppTestBase {

    /**
     * One list row with id 42, the id the detail request must carry.
     */
    static final String ROW = "{\"leads\":[{\"id\":42,\"opportunity\":\"Bob\",\"product_name\":\"Car\",\"phone\":\"0987\","
            + "\"email\":\"bob@x.io\",\"sales_name\":\"Ann\",\"thumbnail\":\"\",\"star\":1,\"warning\":0,"
            + "\"register_time\":{\"date\":\"2024-05-06 07:08:09\"}}]}";

    /**
     * Status is inserted as a JSON number; with OPTION_CONFIG, 0 shows New, 1 Interested and 8 Not
     * interested.
     */
    static String lead(int status) {
        return "{\"lead\":{\"id\":42,\"opportunity\":\"Bob\",\"title\":\"CEO\",\"phone\":\"0987\",\"email\":\"bob@x.io\","
                + "\"sales_person\":\"Ann Lee\",\"source\":\"Web\",\"product\":\"Car\",\"next_follow_up\":\"2024-06-01 10:00:00\","
                + "\"status\":" + status + ",\"tags\":\"hot\"}}";
    }

    /** Logs in, lists one lead and opens it from the Follow up tab. */
    void openLead(int status) {
        reply("/api/user/leads", ROW);
        reply("/api/user/lead", lead(status));
        reply("/api/user/history", "{\"history\":[{\"date_create\":\"2024-05-07 08:00:00\",\"logs\":\"called\",\"status\":1}]}");
        login();
        // view falls back to activity.findViewById, which returns the first row's item layout.
        click(R.id.ll_item);
    }

    int dot() {
        return shadowOf(view(R.id.toolbar_status).getBackground()).getCreatedFromResId();
    }

    /** Taps the menu's own button and tells whether the menu is open after it. */
    boolean menu() throws Exception {
        // The menu's private toggle button is read by reflection so the click runs the menu's own
        // open and close handling.
        Field button = FloatingActionMenu.class.getDeclaredField("mMenuButton");
        button.setAccessible(true);
        ((View) button.get(view(R.id.fab_menu))).performClick();
        await();
        return ((FloatingActionMenu) view(R.id.fab_menu)).isOpened();
    }

    void resume() {
        controller.pause().resume();
        await();
    }

    @Test
    public void rowOpensTheLeadWithItsFieldsDotAndHistory() throws Exception {
        openLead(1);
        assertTrue(screen() instanceof LeadDetailFragment);
        // The lead is fetched with lead_id as a query parameter, while history is posted with
        // lead_id in a JSON body.
        assertEquals("42", sent("/api/user/lead").getRequestUrl().queryParameter("lead_id"));
        int[] ids = {R.id.name, R.id.title, R.id.phone_number, R.id.email, R.id.sales_person, R.id.lead_source,
                R.id.next_follow_up, R.id.lead_status, R.id.tag, R.id.product_name};
        String[] shown = {"Bob", "CEO", "0987", "bob@x.io", "Ann Lee", "Web", "2024-06-01 10:00:00", "Interested", "hot", "Car"};
        // ids and shown are read in pairs by index, so both arrays must keep the same order.
        for (int i = 0; i < ids.length; i++)
            assertEquals(shown[i], text(ids[i]));
        // Status 1 gives the plain circle; status 0 gives yellow and 8 red in the test below.
        assertEquals(R.drawable.ic_circle, dot());
        assertTrue(sent("/api/user/history").getBody().readUtf8().contains("\"lead_id\":42"));
        RecyclerView history = view(R.id.rv_action_log);
        // The history list starts hidden, and each tap on its header toggles it.
        assertEquals(View.GONE, history.getVisibility());
        click(R.id.ll_action_log);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("called", text(R.id.tv_logs));
        assertEquals("2024-05-07 08:00:00", text(R.id.tv_date_create));
        assertEquals("Interested", text(R.id.tv_status));
        click(R.id.ll_action_log);
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void menuAndEditWaitForTheLead() throws Exception {
        reply("/api/user/leads", ROW);
        reply("/api/user/lead", "{\"error\":\"Lead not found\"}");
        login();
        click(R.id.ll_item);
        // When the lead fails to load, the menu must not open and edit must leave the detail
        // screen in place.
        assertFalse(menu());
        click(R.id.toolbar_edit);
        assertTrue(screen() instanceof LeadDetailFragment);
    }

    @Test
    public void dotFollowsTheStatusAndAResumeReloadsWithoutDoubling() {
        openLead(0);
        assertEquals(R.drawable.ic_circle_yellow, dot());
        // With status 0 the menu is expected to be open as soon as the lead loads.
        assertTrue(((com.github.clans.fab.FloatingActionMenu) view(R.id.fab_menu)).isOpened());
        reply("/api/user/lead", lead(8));
        resume();
        assertEquals(R.drawable.ic_circle_red, dot());
        assertEquals("Not interested", text(R.id.lead_status));
        // After the reload, history still holds its single entry, so loading again replaces the
        // rows instead of appending them.
        assertEquals(1, ((RecyclerView) view(R.id.rv_action_log)).getAdapter().getItemCount());
    }

    @Test
    public void detailErrorsReachTheUser() {
        openLead(1);
        // Each resume fetches the lead again: a 200 with an error and a 401 with an error show the
        // text, a non-JSON 500 shows the connection message, and no active network shows the
        // internet-check message.
        reply("/api/user/lead", "{\"error\":\"Lead not found\"}");
        resume();
        assertEquals("Lead not found", toast());
        reply("/api/user/lead", 401, "{\"error\":\"Token expired\"}");
        resume();
        assertEquals("Token expired", toast());
        reply("/api/user/lead", 500, "oops");
        resume();
        assertEquals(activity.getString(R.string.the_connection_to_the_server_failed), toast());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        resume();
        assertEquals(activity.getString(R.string.please_check_your_internet_connection), toast());
    }

    @Test
    public void callDialsLogsAndAskForTheStatusWhenTheCallEnds() throws Exception {
        reply("/api/add_call_log", SUCCESS);
        openLead(1);
        click(R.id.fab_call);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0987", dial.getDataString());
        // Calling posts only the lead id to the call log endpoint.
        assertEquals("{\"lead_id\":42}", sent("/api/add_call_log").getBody().readUtf8());
        // Going off hook then idle marks a call that ended; on resume the status dialog appears
        // titled with the lead's name and the pending call logs are cleared.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        resume();
        ActionStatusDialogFragment dialog = (ActionStatusDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlg_action_status");
        assertEquals("Bob", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        assertNull(AppManager.getCallLogs());
        // Without the call permission no call is started, but the log request is still sent;
        // requests is cleared first so sent only sees this attempt.
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE);
        synchronized (requests) { requests.clear(); }
        click(R.id.fab_call);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(sent("/api/add_call_log"));
    }

    @Test
    public void onlyACallThatWentOffHookLeavesANote() {
        openLead(1);
        // Idle, ringing, idle never went off hook, so no pending log is kept and no dialog appears
        // on resume.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(AppManager.getCallLogs());
        resume();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dlg_action_status"));
        // A call that ends while the list is shown is asked about on the lead opened next.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        activity.onBackPressed();
        await();
        click(R.id.ll_item);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dlg_action_status"));
    }

    void phone(String state) {
        // CallReceiver is created directly with the activity as context, standing in for the
        // system broadcast.
        new CallReceiver().onReceive(activity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    @Test
    public void messageSharesThePhoneThroughAChooser() {
        openLead(1);
        click(R.id.fab_message);
        // Message wraps an ACTION_SEND intent carrying the phone number in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("0987", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addToContactsWritesTheContactAndPostsIt() throws Exception {
        reply("/api/user/add_contact", SUCCESS);
        openLead(1);
        click(R.id.fab_add_contact);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Each write adds three rows: the raw contact, then a name row and a phone row that share
        // its raw contact id.
        assertEquals(3, inserts.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, inserts.get(0).getUri());
        assertEquals("Bob", inserts.get(1).getContentValues().getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        assertEquals("0987", inserts.get(2).getContentValues().getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(inserts.get(1).getContentValues().getAsLong(ContactsContract.Data.RAW_CONTACT_ID),
                inserts.get(2).getContentValues().getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        // The posted body carries phone, name and title.
        assertEquals("{\"phone\":\"0987\",\"name\":\"Bob\",\"title\":\"CEO\"}", sent("/api/user/add_contact").getBody().readUtf8());
        assertEquals(activity.getString(R.string.add_to_contacts_added), toast());
        // Error replies still write the contact locally and only change the toast, so inserts keep
        // growing.
        reply("/api/user/add_contact", "{\"error\":\"Already a contact\"}");
        click(R.id.fab_add_contact);
        assertEquals("Already a contact", toast());
        reply("/api/user/add_contact", 401, "{\"error\":\"Token expired\"}");
        click(R.id.fab_add_contact);
        assertEquals("Token expired", toast());
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.WRITE_CONTACTS);
        click(R.id.fab_add_contact);
        assertEquals(activity.getString(R.string.add_to_contacts_failed), toast());
        // Three writes of three rows give 9; the attempt without the contacts permission adds none
        // and shows the failure toast.
        assertEquals(9, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }
}
