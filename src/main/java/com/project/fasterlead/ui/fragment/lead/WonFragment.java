/*
 * Shows a swipe-to-refresh list of leads fetched from the server with fixed status and type
 * filters, and opens a LeadDetailFragment when a row is tapped. onCreateView finds the views and
 * wires the refresh gesture. Each onResume builds a new layout manager and LeadAdapter over mWon,
 * then reloads the list through getLeadsStatus. mWon is the list the adapter displays; it is
 * changed only on the UI thread and always followed by notifyDataSetChanged. Network callbacks
 * arrive on OkHttp's thread and hand parsing and list updates to the UI thread with runOnUiThread.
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

public class WonFragment extends Fragment {
    private static final String TAG = "WonFragment";

    /**
     * Found in onCreateView and used from onResume onward, so onResume relies on the view already
     * being created.
     */
    RecyclerView rv_won;
    SwipeRefreshLayout swipe_won;

    /**
     * Replaced on every resume. A refresh notifies whichever adapter is current.
     */
    LeadAdapter mAdapter;
    /**
     * Set by newInstance and again in onAttach, so a fragment the system recreates uses the live
     * activity.
     */
    private MainActivity mMainActivity;

    private List<Leads> mWon = new ArrayList<>();

    /**
     * Sets the activity without a constructor argument, so the system can still re-create the
     * fragment through the default constructor.
     */
    public static WonFragment newInstance(MainActivity mainActivity) {
        WonFragment fragment = new WonFragment();
        fragment.mMainActivity = mainActivity;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMainActivity = (MainActivity) context;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_won, container, false);

        rv_won = view.findViewById(R.id.rv_won);
        swipe_won = view.findViewById(R.id.swipe_won);
        // A pull-to-refresh reruns the same query that onResume runs.
        swipe_won.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecyclerView();
            }
        });
        swipe_won.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the
        // adapter's contents. Item changes then skip relaying out the RecyclerView itself.
        rv_won.setHasFixedSize(true);
        rv_won.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new LeadAdapter(mMainActivity, mWon);
        mAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's tag is read as a decimal lead id; for example, tag "42" opens
                // lead 42 with ACTION_NONE. A non-numeric tag makes parseLong throw
                // NumberFormatException.
                String tag = v.getTag().toString();
                long id = Long.parseLong(tag);
                LeadDetailFragment fragment = new LeadDetailFragment(mMainActivity, id, LeadDetailFragment.ACTION_NONE);
                mMainActivity.push(fragment);
            }
        });
        rv_won.setAdapter(mAdapter);
        // Runs after the adapter is set, because getLeadsStatus notifies mAdapter straight away.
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

    // Data
    private void getLeadsStatus() {
        MLog.log(1, TAG + "  getLeads");
        // mWon is emptied before the connection check, so it is cleared even when no request is
        // made; the adapter is told at once, so no stale rows stay bound.
        mWon.clear();
        mAdapter.notifyDataSetChanged();
        if (mMainActivity.isNetworkConnected()) {
            mMainActivity.showLoading();
            // The status and type parameters fix which leads this list requests. The token ties
            // the request to the signed-in account.
            OkHttpHelper.doGet("https://api.crm-service.example/api/user/leads?token=" + AppManager.getCurrentAccount().getToken() + "&status=6,7&type=2", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // hideLoading runs for every reply before the status code is checked, so the
                    // indicator is cleared on error replies too.
                    mMainActivity.hideLoading();
                    if (response.code() == 200) {
                        final String myResponse = response.body().string();
                        MLog.log(1, TAG + " myResponse:" + myResponse);
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final JSONObject jsonObject = new JSONObject(myResponse);
                                    Type listType = new TypeToken<ArrayList<Leads>>() {
                                    }.getType();
                                    // The "leads" array is parsed by Gson. A reply without that
                                    // key throws JSONException, which shows the failure toast and
                                    // leaves mWon as the earlier clear left it.
                                    List<Leads> dataList = new Gson().fromJson(jsonObject.get("leads").toString(), listType);
                                    // Cleared again here, so the reply replaces the list even
                                    // when two requests overlap.
                                    mWon.clear();
                                    mWon.addAll(dataList);
                                    MLog.log(1, TAG + " mWon:" + mWon.size());
                                    mAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }


                            }
                        });
                    } else {
                        // Replies that are not 200 go unparsed to APIError, and the list stays
                        // empty from the clear above.
                        final String myResponse = response.body().string();
                        mMainActivity.APIError(myResponse);
                    }
                }
            });
        } else {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }

    }

    private void loadRecyclerView() {
        // The swipe spinner is stopped at once, because reload progress is shown through the
        // activity's loading indicator.
        swipe_won.setRefreshing(false);
        getLeadsStatus();
    }
}
