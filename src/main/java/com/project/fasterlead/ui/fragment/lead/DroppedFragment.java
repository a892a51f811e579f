/*
 * Lists the current account's dropped leads and refreshes them on resume or pull-to-refresh.
 * onResume builds a new LeadAdapter over mDropped and calls getLeadsStatus. That method empties
 * the list, requests leads with statuses 8 to 12, parses the reply's "leads" array with Gson on
 * the UI thread, and refills the list. Tapping a row reads a lead id from the tapped view's tag
 * and pushes a LeadDetailFragment. getLeadsStatus uses mAdapter, so it can run only after onResume
 * has created it.
 */
package com.project.fasterlead.ui.fragment.lead;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class DroppedFragment extends Fragment {
    private static final String TAG = "DroppedFragment";

    /**
     * Set by newInstance and again in onAttach, so a fragment the system recreates uses the live
     * activity.
     */
    private MainActivity mMainActivity;
    /**
     * The views are found in onCreateView, and the adapter is created again on every onResume.
     */
    RecyclerView rv_dropped;
    SwipeRefreshLayout swipe_dropped;
    LeadAdapter mAdapter;
    /**
     * Handed to each new adapter; it is cleared and refilled in place and never reassigned.
     */
    private List<Leads> mDropped = new ArrayList<>();


    public static DroppedFragment newInstance (MainActivity activity){
        DroppedFragment fragment = new DroppedFragment();
        fragment.mMainActivity = activity;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropped, container, false);
        rv_dropped = view.findViewById(R.id.rv_dropped);
        swipe_dropped = view.findViewById(R.id.swipe_dropped);

        // A pull-to-refresh goes through loadRecyclerView, which stops the spinner before fetching
        // again.
        swipe_dropped.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecyclerView();
            }
        });
        // The refresh spinner cycles through these four colours.
        swipe_dropped.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter is set up here rather than in onCreateView, so each return to this screen
        // rebinds it and fetches the leads again.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv_dropped.setHasFixedSize(true);
        rv_dropped.setLayoutManager(linearLayoutManager);
        mAdapter = new LeadAdapter(mMainActivity, mDropped);


        mAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's tag must hold a numeric string: a tag of "42" opens lead 42, and a
                // non-numeric tag throws NumberFormatException.
                long leadId = Long.parseLong(view.getTag().toString());
                mMainActivity.push(new LeadDetailFragment(mMainActivity, leadId, LeadDetailFragment.ACTION_NONE));
            }
        });
        rv_dropped.setAdapter(mAdapter);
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


    private void getLeadsStatus () {

        // Cleared before the request, so if there is no network or the request fails, no leads are
        // kept; the adapter is told at once, so no stale rows stay bound.
        mDropped.clear();
        mAdapter.notifyDataSetChanged();
        MLog.log(1, "DroppedFragment  getLeads");
        // When offline, only a toast is shown and the list stays empty after the clear above.
        if (mMainActivity.isNetworkConnected()){
            mMainActivity.showLoading();
            // The token comes from the current account; status lists the codes 8 to 12 separated
            // by commas, and type is fixed at 3.
            OkHttpHelper.doGet("https://api.service.example/api/user/leads?token=" + AppManager.getCurrentAccount().getToken() + "&status=8,9,10,11,12&type=3", new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // On failure the loading indicator is hidden and a toast is shown; the list
                    // stays as the earlier clear left it.
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed  );
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    mMainActivity.hideLoading();
                    // Only a 200 reply is parsed; any other code passes the raw body to APIError.
                    if (response.code() == 200) {

                        Gson gson = new Gson();
                        // The body is read here, before the hand-off to the UI thread, because it
                        // can be read only once.
                        final String myResponse = response.body().string();
                        MLog.log(1, "DroppedFragment myResponse:" + myResponse);

                        // The list and the adapter are changed only on the UI thread.
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObjects = new JSONObject(myResponse);
                                    Type type = new TypeToken<ArrayList<Leads>>() {
                                    }.getType();
                                    // A reply such as {"leads":[{..},{..}]} yields two Leads; a
                                    // reply without a "leads" key throws JSONException.
                                    List<Leads> lead = gson.fromJson(jsonObjects.get("leads").toString(), type);
                                    // Cleared again here, so the reply replaces the list even
                                    // when two requests overlap.
                                    mDropped.clear();
                                    mDropped.addAll(lead);
                                    MLog.log(1, "DroppedFragment mdropped:" + mDropped.size());

                                    mAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    // Invalid JSON or a missing "leads" key ends here: the list
                                    // stays empty and the user sees the connection-failed toast.
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });

                    } else {
                        String myResponse = response.body().string();
                        mMainActivity.APIError(myResponse);
                    }
                }
            });

        } else {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    private void loadRecyclerView() {

        // The swipe spinner is stopped at once, and the activity's loading indicator shows the
        // fetch instead.
        swipe_dropped.setRefreshing(false);
        getLeadsStatus();
    }
}
