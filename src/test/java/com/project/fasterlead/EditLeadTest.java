/*
 * Tests the lead edit form, reached by logging in with one listed lead, opening it from the Follow
 * up tab and tapping the toolbar edit button. Each picker field opens a list filled from its own
 * reply, and pick taps one row; row lays the list out first so that row views exist. The first
 * test fills every picker and checks the exact JSON posted to /api/user/edit_lead, including a
 * date taken from the date dialog. The second checks that field errors block the request, then how
 * error replies, a server failure and a reply with neither success nor error are reported.
 */
package com.project.fasterlead;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;

import com.project.fasterlead.ui.fragment.lead.EditLeadFragment;
import com.project.fasterlead.ui.fragment.lead.LeadDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditLeadTest extends AppTestBase {

    /** Logs in, opens lead 5 from the Follow up tab, then its edit screen from the toolbar. */
    private void openEdit() {
        // One row for the Follow up list and the matching lead with status 1, shown as Interested
        // through OPTION_CONFIG.
        reply("/api/user/leads", "{\"leads\":[{\"id\":5,\"opportunity\":\"Bob\",\"star\":1,\"warning\":0,"
                + "\"register_time\":{\"date\":\"2024-03-05 14:07:00\"}}]}");
        reply("/api/user/lead", "{\"lead\":{\"id\":5,\"opportunity\":\"Bob\",\"phone\":\"0987654321\",\"product\":\"Car\","
                + "\"next_follow_up\":\"2024-03-05 14:07:00\",\"status\":1,\"tags\":\"hot\"}}");
        reply("/api/user/history", "{\"history\":[]}");
        login();
        row(R.id.rv_follow_up, 0).performClick();
        await();
        click(R.id.toolbar_edit);
        assertTrue(screen() instanceof EditLeadFragment);
    }

    /**
     * A RecyclerView only creates holders during layout, which Robolectric does not run on its
     * own, so the list is measured and laid out at 800 by 1600 px first; the position must be one
     * of the rows laid out in that area.
     */
    private View row(int list, int position) {
        RecyclerView rv = view(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 1600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void pick(int field, int list, int position) {
        click(field);
        row(list, position).performClick();
        await();
    }

    /**
     * Types the value, presses update and expects the error on the TextInputLayout wrapping the
     * field; String.valueOf turns a missing error into the text null so the comparison fails
     * rather than throwing.
     */
    private void refused(int field, String text, int input, int error) {
        type(field, text);
        click(R.id.btn_update);
        assertEquals(activity.getString(error), String.valueOf(((TextInputLayout) view(input)).getError()));
    }

    @Test
    public void pickersFillTheFormAndTheLeadIsSaved() throws Exception {
        // Each picker list has two entries, so choosing position 1 selects the second: Dana (id
        // 4), Fair, Boat (id 11) and cold.
        reply("/api/user/salespersons", "{\"salespersons\":[{\"id\":3,\"fullname\":\"Cy\"},{\"id\":4,\"fullname\":\"Dana\"}]}");
        reply("/api/user/sources", "{\"sources\":[{\"id\":1,\"title\":\"Web\"},{\"id\":2,\"title\":\"Fair\"}]}");
        reply("/api/user/products", "{\"products\":[{\"id\":9,\"product_name\":\"Car\"},{\"id\":11,\"product_name\":\"Boat\"}]}");
        reply("/api/user/tags", "{\"tags\":[{\"id\":1,\"title\":\"hot\"},{\"id\":2,\"title\":\"cold\"}]}");
        reply("/api/user/edit_lead", SUCCESS);
        openEdit();
        assertEquals("Bob", text(R.id.name));
        assertEquals("Interested", text(R.id.lead_status));

        click(R.id.sales_person);
        // The search is typed in a different case from the stored name; the single remaining row
        // shows the match ignores case.
        type(R.id.search, "DANA");
        // Idles every looper other than the main one so search work queued off the main thread
        // runs; await then delivers its results.
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper != Looper.getMainLooper())
                shadowOf(looper).idle();
        await();
        assertEquals(1, ((RecyclerView) view(R.id.rv_salesperson)).getAdapter().getItemCount());
        row(R.id.rv_salesperson, 0).performClick();
        pick(R.id.lead_source, R.id.rv_source, 1);
        // Row 2 of the call status list is the third status in OPTION_CONFIG, id 6, which appears
        // as status in the posted JSON.
        pick(R.id.lead_status, R.id.rv_call_status, 2);
        pick(R.id.product_name, R.id.rv_product, 1);
        pick(R.id.tag, R.id.rv_select_tag, 1);
        click(R.id.next_follow_up);
        ((DatePicker) view(R.id.date_picker)).updateDate(2024, 5, 1);
        click(R.id.bt_ok);
        assertEquals("Dana", text(R.id.sales_person));
        assertEquals("2024-06-01 14:07:00", text(R.id.next_follow_up));

        type(R.id.title, "CTO");
        // Pausing and resuming before saving checks that the picked and typed values survive a
        // resume, since the request must still contain them.
        controller.pause().resume();
        await();
        click(R.id.btn_update);
        JSONObject sent = new JSONObject(sent("/api/user/edit_lead").getBody().readUtf8());
        // Compared as a whole string, so key order matters; email is sent as an empty string when
        // left blank.
        assertEquals("{\"lead_id\":5,\"fullname\":\"Bob\",\"title\":\"CTO\",\"phone\":\"0987654321\",\"email\":\"\","
                + "\"tags\":\"cold\",\"sales_person_id\":4,\"source\":\"Fair\",\"next_follow_up\":\"2024-06-01 14:07:00\","
                + "\"product_name\":\"Boat\",\"product_id\":11,\"status\":6}", sent.toString());
        assertEquals(activity.getString(R.string.update_lead_success), toast());
        assertTrue(screen() instanceof LeadDetailFragment);
    }

    @Test
    public void fieldErrorsRepliesAndUntouchedPickers() throws Exception {
        openEdit();
        // Each refusal must leave the field it names wrong; valid values are typed back before the
        // next field is tested.
        refused(R.id.name, "", R.id.input_name, R.string.please_enter_name);
        type(R.id.name, "Bob");
        refused(R.id.phone_number, "", R.id.input_phone_number, R.string.please_enter_your_phone_number);
        refused(R.id.phone_number, "12ab", R.id.input_phone_number, R.string.please_enter_valid_phone_number);
        type(R.id.phone_number, "0987654321");
        refused(R.id.email, "bob@", R.id.input_email, R.string.please_enter_valid_email);
        // No refused attempt may reach the server.
        assertNull(sent("/api/user/edit_lead"));

        // An empty email is accepted, unlike a malformed one.
        type(R.id.email, "");
        // A 200 reply carrying an error is shown as that error text.
        reply("/api/user/edit_lead", "{\"error\":\"Lead is locked\"}");
        click(R.id.btn_update);
        assertEquals("Lead is locked", toast());
        JSONObject sent = new JSONObject(sent("/api/user/edit_lead").getBody().readUtf8());
        // Pickers left untouched send 0 for status, salesperson and product ids, while the product
        // name comes from the loaded lead.
        assertEquals(0, sent.getLong("status"));
        assertEquals(0, sent.getLong("sales_person_id"));
        assertEquals(0, sent.getLong("product_id"));
        assertEquals("Car", sent.getString("product_name"));
        reply("/api/user/edit_lead", 500, "{\"error\":\"Server down\"}");
        click(R.id.btn_update);
        assertEquals("Server down", toast());
        // A reply with neither success nor error gives the generic failure toast and keeps the
        // edit screen.
        reply("/api/user/edit_lead", "{}");
        click(R.id.btn_update);
        assertEquals(activity.getString(R.string.update_lead_failed), toast());
        assertTrue(screen() instanceof EditLeadFragment);
    }
}
