/*
 * Drives the three lead tabs through scripted server replies and checks what each tab asks for,
 * shows, refreshes and opens. openAllTabs logs in and pages the ViewPager to the last tab so that
 * every tab has loaded. leadQueries reads the recorded requests back as sorted "status|type"
 * strings. refresh runs a tab's pull-to-refresh listener directly. The row helpers read bound
 * RecyclerView items to compare texts, and the resource each star or warning background was
 * created from. One test covers listing, rebinding, refreshing and opening a lead; the other
 * covers error replies, unreadable replies and a missing network.
 */
package com.project.fasterlead;

import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.project.fasterlead.ui.fragment.LeadFragment;
import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.ui.fragment.lead.LeadDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeadsTest extends AppTestBase {

    /**
     * Two leads with opposite star and warning levels and different times, so one reply checks
     * both the level-1 and the level-0 look; the second lead has no product name or thumbnail.
     */
    static final String LEADS = "{\"leads\":[{\"id\":11,\"opportunity\":\"Acme deal\",\"product_name\":\"CRM\","
            + "\"thumbnail\":\"\",\"star\":1,\"warning\":1,\"register_time\":{\"date\":\"2024-03-05 14:07:00\"}},"
            + "{\"id\":12,\"opportunity\":\"Beta\",\"star\":0,\"warning\":0,\"register_time\":{\"date\":\"2024-01-02 08:30:00\"}}]}";
    /**
     * Each pair is a tab's swipe layout id followed by its list id, in tab order; tests use tab[0]
     * to refresh and tab[1] to read rows.
     */
    static final int[][] TABS = {{R.id.swipe_follow_up, R.id.rv_follow_up}, {R.id.swipe_won, R.id.rv_won},
            {R.id.swipe_dropped, R.id.rv_dropped}};

    /** "status|type" of each leads query sent, sorted. */
    List<String> leadQueries() {
        List<String> queries = new ArrayList<>();
        // Read under the lock on requests, the same lock NewLeadTest takes when it clears the
        // list.
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                HttpUrl url = r.getRequestUrl();
                if (url.encodedPath().endsWith("/api/user/leads")) {
                    // Every leads call must carry the token, so a call without it fails here
                    // rather than later as a wrong count.
                    assertEquals("tok", url.queryParameter("token"));
                    queries.add(url.queryParameter("status") + "|" + url.queryParameter("type"));
                }
            }
        }
        // Sorting makes the check independent of the order in which the tabs send their requests.
        Collections.sort(queries);
        return queries;
    }

    void openAllTabs() {
        login();
        assertTrue(screen() instanceof LeadFragment);
        ((ViewPager) view(R.id.viewpager)).setCurrentItem(2);
        await();
    }

    /** Pulls the list down: runs the refresh listener the swipe layout was given. */
    void refresh(int swipeId) throws Exception {
        SwipeRefreshLayout swipe = view(swipeId);
        // The listener is a private field of SwipeRefreshLayout, read by reflection so the refresh
        // path runs without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await();
        // Once the reply is handled the spinner must be off again, whatever the reply was.
        assertFalse(swipe.isRefreshing());
    }

    View row(int rvId, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, so
        // callers ask only for rows that are shown.
        return ((RecyclerView) view(rvId)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int background(View row, int id) {
        // Robolectric's shadow records the resource id a drawable was created from, so backgrounds
        // are compared by resource, not by pixels.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsListTheirLeadsRefreshAndOpenALead() throws Exception {
        reply("/api/user/leads", LEADS);
        reply("/api/user/lead", "{\"lead\":{\"id\":12,\"opportunity\":\"Beta\",\"status\":1}}");
        reply("/api/user/history", "{\"history\":[]}");
        openAllTabs();
        TabLayout tabs = view(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Follow up", tabs.getTabAt(0).getText());
        assertEquals("Won", tabs.getTabAt(1).getText());
        assertEquals("Dropped", tabs.getTabAt(2).getText());
        // Each tab sends its own status set and type: follow up 1 to 5 with type 1, won 6 and 7
        // with type 2, dropped 8 to 12 with type 3.
        assertEquals(Arrays.asList("1,2,3,4,5|1", "6,7|2", "8,9,10,11,12|3"), leadQueries());

        for (int[] tab : TABS) {
            assertEquals(2, count(tab[1]));
            View first = row(tab[1], 0), second = row(tab[1], 1);
            assertEquals("Acme deal", text(first, R.id.tv_opportunity));
            assertEquals("CRM", text(first, R.id.tv_product_name));
            // The server date "2024-03-05 14:07:00" is split into "05/03/2024" and "14:07".
            assertEquals("05/03/2024", text(first, R.id.tv_date));
            assertEquals("14:07", text(first, R.id.tv_time));
            assertEquals(R.drawable.star_1, background(first, R.id.btn_star));
            assertEquals(R.drawable.warning_1, background(first, R.id.btn_warning));
            assertEquals("08:30", text(second, R.id.tv_time));
            assertEquals(android.R.color.transparent, background(second, R.id.btn_star));
            assertEquals(android.R.color.transparent, background(second, R.id.btn_warning));
            // The level-1 row, reused for the level-0 lead, shows no star and no warning.
            RecyclerView rv = view(tab[1]);
            ((RecyclerView.Adapter) rv.getAdapter()).onBindViewHolder(rv.getChildViewHolder(first), 1);
            assertEquals(android.R.color.transparent, background(first, R.id.btn_star));
            assertEquals(android.R.color.transparent, background(first, R.id.btn_warning));
        }

        // One reply serves all three tabs; each refresh must send exactly one query and replace
        // the two rows with one rather than append to them.
        reply("/api/user/leads", "{\"leads\":[{\"id\":12,\"opportunity\":\"Beta\"}]}");
        for (int[] tab : TABS) {
            // Cleared per tab so that the query count covers only this tab's refresh.
            requests.clear();
            refresh(tab[0]);
            assertEquals(1, leadQueries().size());
            assertEquals(1, count(tab[1]));
        }

        // Position 0 now holds lead 12, so the detail request must ask for lead_id 12.
        row(R.id.rv_follow_up, 0).performClick();
        await();
        assertTrue(screen() instanceof LeadDetailFragment);
        assertEquals("12", sent("/api/user/lead").getRequestUrl().queryParameter("lead_id"));
    }

    @Test
    public void eachTabShowsErrorsAndNeedsTheNetwork() throws Exception {
        reply("/api/user/leads", LEADS);
        openAllTabs();
        for (int[] tab : TABS) {
            reply("/api/user/leads", 401, "{\"error\":\"Token expired\"}");
            refresh(tab[0]);
            assertEquals("Token expired", toast());
            // A reply without a leads key is treated as a failure and shows the generic connection
            // message.
            reply("/api/user/leads", "{\"items\":[]}");
            refresh(tab[0]);
            assertEquals(activity.getString(R.string.the_connection_to_the_server_failed), toast());
        }
        // With no active network a refresh must send nothing and leave the list empty.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int[] tab : TABS) {
            requests.clear();
            // Reset so that an earlier toast cannot satisfy the check below.
            ShadowToast.reset();
            refresh(tab[0]);
            assertEquals(activity.getString(R.string.please_check_your_internet_connection), toast());
            assertEquals(0, leadQueries().size());
            assertEquals(0, count(tab[1]));
            // A child count of 0 checks that the shown rows are gone, not only the adapter's
            // count.
            assertEquals(0, ((RecyclerView) view(tab[1])).getChildCount());
        }
        // After the token-expired replies, the recreated activity opens on the login screen.
        recreate();
        assertTrue(screen() instanceof LoginFragment);
    }
}
