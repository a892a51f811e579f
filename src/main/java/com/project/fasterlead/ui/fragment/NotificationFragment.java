/*
 * Shows the account's log entries in a swipe-to-refresh list. onResume sets a toolbar with a
 * drawer toggle and title, creates a fresh layout manager and adapter, and calls getNotification.
 * A swipe calls it again through loadRecyclerView. getNotification clears mNotificationList,
 * requests the logs with the current account's token, parses the "logs" array on the UI thread,
 * refills the list and notifies the adapter. The view fields are set by
 * NotificationFragment_ViewBinding.
 */
package com.project.fasterlead.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.fasterlead.R;
import com.project.fasterlead.models.Logs;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.NotificationAdapter;
import com.project.fasterlead.ui.fragment.base.BaseFragment;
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

public class NotificationFragment extends BaseFragment {

    private static final String TAG = "NotificationFragment";

    /**
     * A view reference
     */

    RecyclerView rv_notification;

    /**
     * Both view fields are assigned by the binding class and are read in onViewCreated and
     * onResume.
     */
    SwipeRefreshLayout swipe_notification;

    /**
     * Recyclerview adapter
     */
    NotificationAdapter mAdapter;

    /**
     * Notification lists from GET API
     */
    private List<Logs> mNotificationList = new ArrayList<>();

    /**
     * MainActivity reference
     */
    private MainActivity mMainActivity;

    /**
     * Constructor
     *
     * @param mainActivity
     */
    public NotificationFragment(MainActivity mainActivity) {
        // Overwritten by onAttach with the attaching context, like the empty constructor's case.
        this.mMainActivity = mainActivity;
    }

    /**
     * Required empty public constructor
     */
    public NotificationFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity.
        mMainActivity = (MainActivity) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
            Swipe to refresh
         */
        swipe_notification.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads through loadRecyclerView, which first stops the swipe spinner.
                loadRecyclerView();
            }
        });

        // The refresh indicator cycles through these four colors while spinning.
        swipe_notification.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
            To customize the toolbar
         */
        this.customToolbar();

        /*
            Load RecyclerView
         */

        LinearLayoutManager llm = new LinearLayoutManager(mMainActivity.getApplicationContext());
        // Tells the RecyclerView that item changes do not resize the view itself, so it can skip a
        // full relayout.
        rv_notification.setHasFixedSize(true);
        rv_notification.setLayoutManager(llm);

        // A new adapter is made on every resume over the same mNotificationList field.
        // getNotification then notifies this adapter after changing that list.
        mAdapter = new NotificationAdapter(mMainActivity, mNotificationList);
        rv_notification.setAdapter(mAdapter);

        /*
           Load notification list
         */
        Log.i("Test function", " 1. getNotification();");
        getNotification();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * custom normal toolbar
     */
    private void customToolbar() {

        // The toolbar is left as it is if no activity reference was ever set.
        if (mMainActivity != null) {


            LayoutInflater inflater = LayoutInflater.from(mMainActivity);
            // The parent is passed only for layout parameters. attachToRoot is false because the
            // view is added by hand after old content is removed.
            View customView = inflater.inflate(R.layout.custom_toolbar_menu, mMainActivity.getLlToolbar(), false);
            Button btn = customView.findViewById(R.id.toolbar_menu);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu button toggles the drawer: it closes when open, otherwise it opens.
                    if (mMainActivity.getDrawer() != null) {
                        if (mMainActivity.getDrawer().isDrawerOpen()) {
                            mMainActivity.getDrawer().closeDrawer();
                        } else {
                            mMainActivity.getDrawer().openDrawer();
                        }
                    }
                }
            });
            TextView tvTitle = customView.findViewById(R.id.toolbar_title);
            tvTitle.setText(mMainActivity.getResources().getString(R.string.nav_notification));

            // Clears any earlier toolbar content, such as another screen's, so only this title and
            // button remain.
            if (mMainActivity.getLlToolbar().getChildCount() > 0)
                mMainActivity.getLlToolbar().removeAllViews();

            mMainActivity.getToolbar().setVisibility(View.VISIBLE);
            mMainActivity.getLlToolbar().addView(customView);
            // Unlocks the drawer, reversing the lock LoginFragment sets.
            mMainActivity.setDrawerLocked(false);

        }

    }

    /**
     * This method is used to get all notifications for the current account's token from GET API using okhttp.
     */
    private void getNotification() {

        // clear old data
        mNotificationList.clear();
        // Old items disappear at once, so the list stays empty if the device is offline or the
        // request fails.
        mAdapter.notifyDataSetChanged();

        MLog.log(1, TAG + "  getNotification");
        if (mMainActivity.isNetworkConnected() == true) {

            // show loading
            mMainActivity.showLoading();

            // The token comes from the account AppManager holds, which LoginFragment stores after
            // a successful login. It is sent as a query parameter.
            String myURL = "https://api.crm-backend.example/api/logs"
                    + "?token=" + AppManager.getCurrentAccount().getToken();

            OkHttpHelper.doGet(myURL, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Loading is hidden before the status check, so every response ends the
                    // indicator.
                    mMainActivity.hideLoading();
                    if (response.code() == 200) {
                        // The body is read into a final string once so the UI-thread Runnable can
                        // parse it.
                        final String myResponse = response.body().string();
                        MLog.log(1, TAG + " myResponse:" + myResponse);
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    JSONObject jsonObj = new JSONObject(myResponse);

                                    // The anonymous TypeToken subclass keeps the full generic type
                                    // ArrayList<Logs>, which Gson needs to build Logs elements.
                                    Type listType = new TypeToken<ArrayList<Logs>>() {
                                    }.getType();

                                    // The "logs" value is turned back into JSON text for Gson. A
                                    // missing key throws JSONException, which the catch below
                                    // handles.
                                    List<Logs> logs = new Gson().fromJson(jsonObj.get("logs").toString(), listType);

                                    // The list is cleared again here, so two overlapping loads,
                                    // such as a resume followed by a swipe, leave only the entries
                                    // from whichever response runs last.
                                    mNotificationList.clear();
                                    mNotificationList.addAll(logs);

                                    MLog.log(1, TAG + " logs:" + mNotificationList.size());

                                    // refresh data
                                    mAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    // A parse failure keeps the list empty and shows the
                                    // connection-failed toast.
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    } else {
                        // A non-200 body is passed unparsed to APIError.
                        String errStr = response.body().string();
                        mMainActivity.APIError(errStr);
                    }
                }
            });
        } else {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }

    }

    /**
     * When user swipe inside Swipe refresh layout, this method will be called to
     * load all notifications again
     */
    private void loadRecyclerView() {
        // reset swipe to refresh
        swipe_notification.setRefreshing(false);

        // The swipe spinner is stopped right away, and the activity's loading indicator shows
        // progress instead.
        getNotification();
    }


}
