/*
 * Checks the notifications screen, which lists the activity logs: open logs in and picks the
 * drawer entry, list measures and lays out the RecyclerView so that holders get bound, and pull
 * runs the swipe layout's refresh listener. The test checks date formatting, that a refresh
 * replaces the rows, a toast for a 401 reply, and that the list shows no rows after the failed
 * refresh.
 */
package com.project.fasterlead;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.project.fasterlead.ui.fragment.NotificationFragment;
import com.project.fasterlead.ui.fragment.base.EFragment;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationTest extends AppTestBase {

    private void open() {
        login();
        activity.getDrawer().setSelection(EFragment.NOTIFICATION.getIdentifier(), true);
        await();
    }

    private RecyclerView list() {
        RecyclerView rv = view(R.id.rv_notification);
        // Measures and lays out at a fixed 800 by 1600 so that holders are bound for the positions
        // read below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 1600);
        return rv;
    }

    private String cell(int position, int id) {
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** What the layout does at the end of a pull: runs its refresh listener. */
    private void pull() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipe_notification))).onRefresh();
        await();
    }

    @Test
    public void logsAreListedWithFormattedDatesRefreshedAndErrorsShown() throws Exception {
        reply("/api/logs", "{\"logs\":[{\"logs\":\"Called Bob\",\"create_at\":{\"date\":\"2024-03-01 14:07:00\"}},"
                + "{\"logs\":\"Added Cy\",\"create_at\":{\"date\":\"2024-03-02 09:30:00\"}}]}");
        open();
        assertTrue(screen() instanceof NotificationFragment);
        assertEquals("tok", sent("/api/logs").getRequestUrl().queryParameter("token"));
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Called Bob", cell(0, R.id.tv_name));
        // "2024-03-01 14:07:00" is shown as "01/03/2024 14:07".
        assertEquals("01/03/2024 14:07", cell(0, R.id.tv_date));
        assertEquals("02/03/2024 09:30", cell(1, R.id.tv_date));

        reply("/api/logs", "{\"logs\":[{\"logs\":\"Won Dee\",\"create_at\":{\"date\":\"2024-03-03 08:00:00\"}}]}");
        pull();
        // The refresh replaces the two logs with one; nothing is appended.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Won Dee", cell(0, R.id.tv_name));

        // Thirty logs are loaded, then a 401 refresh and a long scroll must leave the list with no
        // child views.
        StringBuilder logs = new StringBuilder("{\"logs\":[");
        for (int i = 0; i < 30; i++)
            logs.append(i == 0 ? "" : ",").append("{\"logs\":\"Log ").append(i).append("\",\"create_at\":{\"date\":\"2024-03-03 08:00:00\"}}");
        reply("/api/logs", logs + "]}");
        pull();
        RecyclerView rv = list();
        reply("/api/logs", 401, "{\"error\":\"Token expired\"}");
        pull();
        assertEquals("Token expired", toast());
        rv.scrollBy(0, 3000);
        assertEquals(0, rv.getChildCount());
    }
}
