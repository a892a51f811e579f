/*
 * Shows a list of leads fetched from the server with fixed status and type filters, and reloads it
 * on pull-to-refresh. onCreateView finds the views and sets the refresh listener. onResume builds
 * a new adapter over mFollowUp and starts a fetch on every resume. getLeadsStatus empties the
 * list, requests the leads, and on the UI thread parses the "leads" array with Gson into the same
 * list. Tapping a row opens LeadDetailFragment for the id stored in the row view's tag.
 */
package com.project.fasterlead.ui.fragment.lead;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.fasterlead.R;
import com.project.fasterlead.models.Leads;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.LeadAdapter;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.MLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUpFragment extends Fragment {

    /**
     * Set by newInstance and again in onAttach, so a fragment the system recreates uses the live
     * activity.
     */
    private MainActivity mMainActivity;

    RecyclerView rv_follow_up;

    SwipeRefreshLayout swipe_follow_up;

    LeadAdapter mAdapter;

    /**
     * The same list object is given to each adapter and only changed in place with clear and
     * addAll, so the adapter always sees the current rows.
     */
    private List<Leads> mFollowUp = new ArrayList<>();

    private static final String TAG = "FollowUpFragment";

    /**
     * Sets the activity before attach, so the field is not null until onAttach runs.
     */
    public static FollowUpFragment newInstance(MainActivity mainActivity) {
        FollowUpFragment fragment = new FollowUpFragment();
        fragment.mMainActivity = mainActivity;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMainActivity = (MainActivity) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_up, container, false);
        rv_follow_up = view.findViewById(R.id.rv_follow_up);

        swipe_follow_up = view.findViewById(R.id.swipe_follow_up);
        swipe_follow_up.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadRecyclerView();
                    }
                }
        );

        // The refresh spinner cycles through these four colours.
        swipe_follow_up.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new layout manager and adapter are made on every resume, and a fetch follows, so
        // coming back from a detail screen reloads the list.
        LinearLayoutManager lln = new LinearLayoutManager(getContext());
        rv_follow_up.setHasFixedSize(true);
        rv_follow_up.setLayoutManager(lln);

        mAdapter = new LeadAdapter(mMainActivity, mFollowUp);
        mAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.ll_item) {
                    // The row view's tag holds the lead id as text. parseLong throws
                    // NumberFormatException if the tag is not a whole number.
                    long leadId = Long.parseLong(v.getTag().toString());
                    mMainActivity.push(new LeadDetailFragment(mMainActivity, leadId, LeadDetailFragment.ACTION_NONE));
                }
            }
        });
        rv_follow_up.setAdapter(mAdapter);
        getLeadsStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void getLeadsStatus() {
        // Cleared before the request, and the adapter told at once, so no stale rows stay bound.
        mFollowUp.clear();
        mAdapter.notifyDataSetChanged();
        MLog.log(1, TAG + "  getLeads");
        if (mMainActivity.isNetworkConnected()) {
            mMainActivity.showLoading();

            // The account token and the fixed status and type filters go in the query string of a
            // GET request.
            String url = "https://api.sales-backend.example/api/user/leads?token=" + AppManager.getCurrentAccount().getToken()+"&status=1,2,3,4,5&type=1";
            OkHttpHelper.doGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Hidden before the code check, so the loading indicator is cleared on every
                    // reply.
                    mMainActivity.hideLoading();
                    if (response.code() == 200) {
                        final String myResponse = response.body().string();
                        MLog.log(1, TAG + " myResponse:" + myResponse);
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonRootObject = new JSONObject(myResponse);
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<ArrayList<Leads>>() {}.getType();
                                    // get throws JSONException when the "leads" key is missing.
                                    // The catch below turns that into the connection-failed toast
                                    // and leaves the list empty.
                                    List<Leads> list = gson.fromJson(jsonRootObject.get("leads").toString(), listType);
                                    // Cleared again here, so the reply replaces the list even
                                    // when two requests overlap.
                                    mFollowUp.clear();
                                    mFollowUp.addAll(list);
                                    MLog.log(1, TAG + " mFollowUp:" + mFollowUp.size());
                                    // Notified only after the list holds the new rows, so the
                                    // adapter never binds a partly filled list.
                                    mAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    } else {
                        // A non-200 status passes the raw body to the activity's APIError handler
                        // and leaves the list empty.
                        final String errorResponse = response.body().string();
                        mMainActivity.APIError(errorResponse);
                    }
                }
            });
        } else {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    private void loadRecyclerView() {

        // The swipe spinner stops at once. During the fetch, the activity's loading indicator from
        // showLoading shows progress instead.
        swipe_follow_up.setRefreshing(false);

        getLeadsStatus();

    }
}
