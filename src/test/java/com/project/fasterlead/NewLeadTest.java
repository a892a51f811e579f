/*
 * Checks lead creation from the search screen. openForm stubs two products, logs in, opens
 * search-and-create from the drawer, types a name and taps the create row, which must open
 * NewLeadFragment. The tests then check the JSON that is sent, the order in which the fields are
 * validated, and how a refused reply, an empty reply, a failed reply and a failed product load are
 * handled.
 */
package com.project.fasterlead;

import android.support.design.widget.TextInputLayout;
import android.widget.Spinner;

import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.ui.fragment.SearchCreateLeadFragment;
import com.project.fasterlead.ui.fragment.base.EFragment;
import com.project.fasterlead.ui.fragment.lead.NewLeadFragment;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NewLeadTest extends AppTestBase {

    /**
     * Two products, so that spinner index 1 must map to product id 5 rather than to its position.
     */
    static final String PRODUCTS = "{\"products\":[{\"id\":3,\"product_name\":\"CRM\"},{\"id\":5,\"product_name\":\"ERP\"}]}";

    void openForm(String name) {
        reply("/api/user/products", PRODUCTS);
        login();
        // The true flag runs the drawer's click handling, which swaps the screen the same way a
        // tap would.
        activity.getDrawer().setSelection(EFragment.SEARCH_CREATE_LEAD.getIdentifier(), true);
        await();
        click(R.id.toolbar_search);
        type(R.id.et_toolbar_search, name);
        // Waits after typing so that work started by the search text finishes before the create
        // row is tapped.
        await();
        click(R.id.ll_create_lead);
        assertTrue(screen() instanceof NewLeadFragment);
    }

    void fill(String phone, String email) {
        type(R.id.phone_number, phone);
        type(R.id.email, email);
    }

    String error(int layout) {
        CharSequence error = ((TextInputLayout) view(layout)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void createsALeadWithTheChosenProduct() throws Exception {
        openForm("Zed");
        Spinner spinner = view(R.id.sp_select_project);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("ERP", spinner.getAdapter().getItem(1));
        // Choosing index 1 must send product_id 5, as asserted below.
        spinner.setSelection(1);
        fill("0987654321", "zed@x.io");
        reply("/api/user/post_lead", SUCCESS);
        click(R.id.btn_create);

        JSONObject sent = new JSONObject(sent("/api/user/post_lead").getBody().readUtf8());
        assertEquals("tok", sent("/api/user/post_lead").getRequestUrl().queryParameter("token"));
        // The full name comes from the search text typed in openForm; this test types no name
        // field.
        assertEquals("Zed", sent.getString("fullname"));
        assertEquals("0987654321", sent.getString("phone"));
        assertEquals("zed@x.io", sent.getString("email"));
        // Fields the form does not fill go out as empty strings, and the status goes out as 1.
        assertEquals("", sent.getString("lead_source"));
        assertEquals(1, sent.getInt("status"));
        assertEquals(7, sent.getLong("sales_person_id"));
        assertEquals("", sent.getString("tags"));
        assertEquals(5, sent.getLong("product_id"));
        assertEquals("Lead created.", toast());
        // After a successful creation the app returns to the search screen.
        assertTrue(screen() instanceof SearchCreateLeadFragment);
    }

    @Test
    public void fieldErrorsStopTheRequest() throws Exception {
        openForm("");
        click(R.id.btn_create);
        // Fields are checked as name, phone presence, phone format, email presence, email format;
        // each tap stops at the first failing field.
        assertEquals("Please enter your full name", error(R.id.input_full_name));
        type(R.id.full_name, "Zed");
        click(R.id.btn_create);
        assertEquals("Please enter your phone number", error(R.id.input_phone_number));
        // The email is typed empty so that only the bad phone number is wrong.
        fill("12ab", "");
        click(R.id.btn_create);
        assertEquals("Please enter a valid phone number", error(R.id.input_phone_number));
        fill("0987654321", "");
        click(R.id.btn_create);
        assertEquals("Please enter your email", error(R.id.input_email));
        fill("0987654321", "zed@");
        click(R.id.btn_create);
        assertEquals("Please enter a valid email", error(R.id.input_email));
        assertNull(sent("/api/user/post_lead"));
    }

    @Test
    public void refusedOrFailedCreationKeepsTheForm() throws Exception {
        openForm("Zed");
        fill("0987654321", "zed@x.io");
        reply("/api/user/post_lead", "{\"error\":\"Duplicate lead\"}");
        click(R.id.btn_create);
        assertEquals("Duplicate lead", toast());
        // A reply with no error text gets the generic failure message.
        reply("/api/user/post_lead", "{}");
        click(R.id.btn_create);
        assertEquals("Could not create the lead.", toast());
        reply("/api/user/post_lead", 500, "{\"error\":\"Server down\"}");
        click(R.id.btn_create);
        assertEquals("Server down", toast());
        assertTrue(screen() instanceof NewLeadFragment);
        // Back and then create again reloads the products; a 401 reply there leaves the spinner
        // with no product.
        activity.onBackPressed();
        reply("/api/user/products", 401, "{\"error\":\"Token expired\"}");
        click(R.id.ll_create_lead);
        assertEquals("Token expired", toast());
        fill("0987654321", "zed@x.io");
        // Cleared so that the null check below sees only requests sent after this point.
        synchronized (requests) { requests.clear(); }
        click(R.id.btn_create);
        // Without a product, the create tap is refused before anything is sent.
        assertEquals("Select a product", toast());
        assertNull(sent("/api/user/post_lead"));
        recreate();
        assertTrue(screen() instanceof LoginFragment);
    }
}
