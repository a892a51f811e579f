/*
 * Follows a lead from the list into its detail screen, then through tagging and call-status
 * changes. openLead sets replies for the list, detail, history, tags, edit and status endpoints,
 * logs in and clicks the list item. chooseStatus picks tag "cold" (id 4), which posts edit_lead,
 * then picks a call status. Tests check the JSON bodies of update_status, add_leads_follow and
 * post_opportunity, the toasts, and which dialogs are shown by tag. Each reply is set before the
 * click that sends its request, and a refused step must keep the next dialog from opening.
 */
package com.project.fasterlead;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;

import com.project.fasterlead.ui.fragment.LeadFragment;
import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.ui.fragment.lead.LeadDetailFragment;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StatusFlowTest extends AppTestBase {

    /**
     * All replies are set before login, so the list load and the row click find their answers; the
     * tests then expect the opened lead to have id 42.
     */
    void openLead() {
        reply("/api/user/leads", LeadDetailTest.ROW);
        reply("/api/user/lead", LeadDetailTest.lead(1));
        reply("/api/user/history", "{\"history\":[{\"date_create\":\"2024-05-07 08:00:00\",\"logs\":\"called\",\"status\":1}]}");
        reply("/api/user/tags", "{\"tags\":[{\"id\":3,\"title\":\"hot\"},{\"id\":4,\"title\":\"cold\"}]}");
        reply("/api/user/edit_lead", SUCCESS);
        reply("/api/user/update_status", SUCCESS);
        login();
        click(R.id.ll_item);
    }

    /** Tags the lead from the menu, then picks the status in the call-status dialog. */
    void chooseStatus(long id) {
        click(R.id.fab_tag);
        // Rows are matched by their view tag. "4" is the "cold" tag in the tags reply, and
        // call-status rows are tagged with the status id.
        pick(R.id.rv_select_tag, "4");
        pick(R.id.rv_call_status, "" + id);
    }

    /**
     * Looks only at rows currently attached as children and clicks the first whose view tag equals
     * the string. The test fails if the list is missing or no row matches.
     */
    void pick(int listId, String tag) {
        RecyclerView list = view(listId);
        assertNotNull("no list", list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (tag.equals(list.getChildAt(i).getTag())) {
                list.getChildAt(i).performClick();
                await();
                return;
            }
        }
        fail("no row " + tag);
    }

    /**
     * Fails with an exception when no request was recorded for the path.
     */
    JSONObject body(String path) throws Exception {
        return new JSONObject(sent(path).getBody().readUtf8());
    }

    boolean shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void tagThenFollowUpStatusSetsTheNextFollowUp() throws Exception {
        reply("/api/user/add_leads_follow", SUCCESS);
        openLead();
        // Status 1 offers btn_set_follow_up. Clicking it posts update_status with the note as
        // logs. OK in the follow-up dialog then posts add_leads_follow and returns to the lead
        // list.
        chooseStatus(1);
        JSONObject edit = body("/api/user/edit_lead");
        assertEquals(42, edit.getInt("lead_id"));
        assertEquals("cold", edit.getString("tags"));
        // The edit keeps the lead's other fields, such as title "CEO", while setting tags to
        // "cold".
        assertEquals("CEO", edit.getString("title"));
        assertEquals(activity.getString(R.string.update_lead_success), toast());
        type(R.id.note, "call back");
        click(R.id.btn_set_follow_up);
        JSONObject status = body("/api/user/update_status");
        assertEquals(42, status.getInt("function_id"));
        assertEquals("leads", status.getString("function_type"));
        assertEquals("call back", status.getString("logs"));
        assertEquals(1, status.getInt("status"));
        click(R.id.bt_ok);
        JSONObject follow = body("/api/user/add_leads_follow");
        assertEquals(42, follow.getInt("lead_id"));
        assertEquals("2024-06-01 10:00:00", follow.getString("next_time_follow"));
        // The note typed before the status post is carried into add_leads_follow as well.
        assertEquals("call back", follow.getString("note"));
        assertEquals(activity.getString(R.string.set_follow_up_success), toast());
        assertTrue(screen() instanceof LeadFragment);
    }

    @Test
    public void wonStatusSixOpensTheWonDetailAndPostsTheOpportunity() throws Exception {
        reply("/api/user/post_opportunity", SUCCESS);
        openLead();
        // Status 6, confirmed with OK, posts the status and then opens the dialog tagged
        // dlg_won_detail.
        chooseStatus(6);
        type(R.id.note, "signed");
        click(R.id.bt_ok);
        JSONObject status = body("/api/user/update_status");
        assertEquals("signed", status.getString("logs"));
        assertEquals(6, status.getInt("status"));
        assertTrue(shown("dlg_won_detail"));
        // Done with an empty full name flags input_full_name and sends nothing.
        click(R.id.btn_done);
        assertNotNull(((TextInputLayout) view(R.id.input_full_name)).getError());
        assertNull(sent("/api/user/post_opportunity"));
        type(R.id.full_name, "Bob Inc");
        type(R.id.address, "1 Main St");
        type(R.id.quantity, "2");
        // The next-follow-up picker is confirmed with bt_ok, and tag id 3 ("hot") is chosen for
        // the opportunity.
        click(R.id.next_follow_up);
        click(R.id.bt_ok);
        click(R.id.tag);
        pick(R.id.rv_select_tag, "3");
        // Recorded requests are cleared while holding their lock. This way the post_opportunity
        // body and the later /api/user/lead request can only come from this Done click, and the
        // detail reload shows up as a new request.
        synchronized (requests) { requests.clear(); }
        click(R.id.btn_done);
        JSONObject won = body("/api/user/post_opportunity");
        assertEquals("Bob Inc", won.getString("fullname"));
        assertEquals(42, won.getInt("lead_id"));
        assertEquals("2", won.getString("quantity"));
        assertEquals("2024-06-01 10:00:00", won.getString("next_action"));
        assertEquals("hot", won.getString("tags"));
        assertEquals(activity.getString(R.string.won_detail_success), toast());
        assertNotNull(sent("/api/user/lead"));
    }

    @Test
    public void otherWonStatusAndDropOnlyReloadWhileDropCanFollowUp() throws Exception {
        // Adds call status 7 of type 2 to the option config. Choosing it only posts the status and
        // reloads, without the won-detail dialog that status 6 opens.
        reply("/api/user/option_config", OPTION_CONFIG.replace("\"call_status\":[",
                "\"call_status\":[{\"id\":7,\"title\":\"Won later\",\"type\":2,\"icons\":\"\"},"));
        openLead();
        chooseStatus(7);
        click(R.id.bt_ok);
        assertEquals(7, body("/api/user/update_status").getInt("status"));
        assertEquals(activity.getString(R.string.update_call_success), toast());
        assertFalse(shown("dlg_won_detail"));
        // After the reload the action log has the single entry from the history reply.
        assertEquals(1, ((RecyclerView) view(R.id.rv_action_log)).getAdapter().getItemCount());
        chooseStatus(8);
        type(R.id.note, "too dear");
        // Status 8 offers a drop button, which posts the note with status 8 and opens no follow-up
        // dialog. Choosing 8 again and pressing set follow-up does open that dialog.
        click(R.id.btn_drop_lead);
        JSONObject drop = body("/api/user/update_status");
        assertEquals("too dear", drop.getString("logs"));
        assertEquals(8, drop.getInt("status"));
        assertEquals(activity.getString(R.string.update_call_success), toast());
        assertFalse(shown("dlg_set_follow_up"));
        chooseStatus(8);
        click(R.id.btn_set_follow_up);
        assertTrue(shown("dlg_set_follow_up"));
    }

    @Test
    public void refusedStepsShowTheServerErrorAndGoNoFurther() throws Exception {
        openLead();
        // A refused edit_lead toasts the server error, and the status dialog never opens.
        reply("/api/user/edit_lead", "{\"error\":\"Tag unknown\"}");
        click(R.id.fab_tag);
        pick(R.id.rv_select_tag, "4");
        assertEquals("Tag unknown", toast());
        assertFalse(shown("dlg_action_status"));
        reply("/api/user/edit_lead", SUCCESS);
        // A refused status post stops before the follow-up dialog. A 401 on drop toasts its error
        // and stays on the detail screen.
        reply("/api/user/update_status", "{\"error\":\"Status closed\"}");
        chooseStatus(1);
        click(R.id.btn_set_follow_up);
        assertEquals("Status closed", toast());
        assertFalse(shown("dlg_set_follow_up"));
        reply("/api/user/update_status", 401, "{\"error\":\"Token expired\"}");
        chooseStatus(8);
        click(R.id.btn_drop_lead);
        assertEquals("Token expired", toast());
        assertTrue(screen() instanceof LeadDetailFragment);
        click(R.id.fab_tag);
        // Recreating with the tag picker open comes back on login with no fragment tagged
        // fragment_tag.
        recreate();
        assertFalse(shown("fragment_tag"));
        assertTrue(screen() instanceof LoginFragment);
    }
}
