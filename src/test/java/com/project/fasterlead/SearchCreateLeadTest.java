/*
 * Drives the lead search screen through the running activity and checks what it sends and shows.
 * Each test logs in, opens search from the drawer, and answers the leads endpoint with canned
 * JSON. It then checks the query parameters of the request that was sent, the rows and labels
 * shown, and the create-lead row. The helpers openSearch, search and row are shared by the tests.
 * Replies are set before the action that sends each request, because opening the screen already
 * sends the first leads request.
 */
package com.project.fasterlead;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.ui.fragment.SearchCreateLeadFragment;
import com.project.fasterlead.ui.fragment.base.EFragment;
import com.project.fasterlead.ui.fragment.lead.LeadDetailFragment;
import com.project.fasterlead.ui.fragment.lead.NewLeadFragment;

import org.junit.Test;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchCreateLeadTest extends AppTestBase {

    /**
     * Two leads. Row 0's email and salesperson are checked against the first one, and the second
     * has only an id and an opportunity; its id 12 is what the detail request must carry when row
     * 1 is clicked.
     */
    static final String LEADS = "{\"leads\":[{\"id\":11,\"opportunity\":\"Acme deal\",\"email\":\"a@acme.io\","
            + "\"sales_name\":\"Bob\"},{\"id\":12,\"opportunity\":\"Beta\"}]}";

    /**
     * Opening the screen sends the first leads request, so a test that needs rows sets its reply
     * before calling this.
     */
    void openSearch() {
        login();
        activity.getDrawer().setSelection(EFragment.SEARCH_CREATE_LEAD.getIdentifier(), true);
        await();
        assertTrue(screen() instanceof SearchCreateLeadFragment);
    }

    /**
     * The await lets the request triggered by the typing, and its reply, be handled before the
     * caller asserts.
     */
    void search(String text) {
        click(R.id.toolbar_search);
        type(R.id.et_toolbar_search, text);
        await();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no bound holder, so
     * callers only ask for rows the asserted count shows are present.
     */
    View row(int position) {
        return ((RecyclerView) view(R.id.rv_leads)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void searchNarrowsTheLeadsAndCreatesAPrefilledLead() throws Exception {
        reply("/api/user/leads", LEADS);
        openSearch();
        HttpUrl url = sent("/api/user/leads").getRequestUrl();
        // The first load sends status 100, types 1,2,3 and an empty keyword.
        assertEquals("100", url.queryParameter("status"));
        assertEquals("1,2,3", url.queryParameter("type"));
        assertEquals("", url.queryParameter("keyword"));
        assertEquals(2, count(R.id.rv_leads));
        assertEquals("Salesperson: Bob", ((TextView) row(0).findViewById(R.id.tv_salesperson)).getText().toString());
        assertEquals("a@acme.io", ((TextView) row(0).findViewById(R.id.tv_email)).getText().toString());

        // This reply has one lead, so the count falling from 2 to 1 shows the list was replaced by
        // the search result.
        reply("/api/user/leads", "{\"leads\":[{\"id\":11,\"opportunity\":\"Acme deal\"}]}");
        click(R.id.toolbar_search);
        // Two edits before one await; the keyword assertion expects the request carrying the final
        // text "ACME d".
        type(R.id.et_toolbar_search, "ACME");
        type(R.id.et_toolbar_search, "ACME d");
        await();
        assertEquals("ACME d", sent("/api/user/leads").getRequestUrl().queryParameter("keyword"));
        assertEquals(1, count(R.id.rv_leads));
        assertEquals("Acme deal", ((TextView) row(0).findViewById(R.id.tv_opportunity)).getText().toString());
        assertEquals("Create \"ACME d\"", text(R.id.tv_create_lead));

        // The create row passes the search text to the new-lead form, which prefills its full name
        // with it.
        click(R.id.ll_create_lead);
        assertTrue(screen() instanceof NewLeadFragment);
        assertEquals("ACME d", text(R.id.full_name));
    }

    @Test
    public void aRowOpensItsLeadAndClearingBringsTheLeadsBack() throws Exception {
        reply("/api/user/leads", LEADS);
        reply("/api/user/lead", LeadDetailTest.lead(1));
        openSearch();
        // An empty list for "zzq" brings the rows to zero before the clear is tested.
        reply("/api/user/leads", "{\"leads\":[]}");
        search("zzq");
        assertEquals(0, count(R.id.rv_leads));
        reply("/api/user/leads", LEADS);
        // Clearing sends a new request with an empty keyword, brings both rows back, resets the
        // label to "Create new lead" and leaves the new-lead name empty.
        click(R.id.bt_toolbar_search_clear);
        assertEquals("", sent("/api/user/leads").getRequestUrl().queryParameter("keyword"));
        assertEquals(2, count(R.id.rv_leads));
        assertEquals("Create new lead", text(R.id.tv_create_lead));
        click(R.id.ll_create_lead);
        assertEquals("", text(R.id.full_name));
        activity.onBackPressed();
        await();

        // Row 1 holds lead 12, so the detail request must carry lead_id 12.
        row(1).performClick();
        await();
        assertTrue(screen() instanceof LeadDetailFragment);
        assertEquals("12", sent("/api/user/lead").getRequestUrl().queryParameter("lead_id"));
        click(R.id.toolbar_edit);
        recreate();
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void aFailedSearchShowsTheServersError() throws Exception {
        openSearch();
        // A 401 whose body has an error field shows that text in the toast.
        reply("/api/user/leads", 401, "{\"error\":\"Token expired\"}");
        search("x");
        assertEquals("Token expired", toast());
        // A reply with neither leads nor error falls back to the generic connection-failed string.
        reply("/api/user/leads", "{}");
        search("y");
        assertEquals(activity.getString(R.string.the_connection_to_the_server_failed), toast());
    }
}
