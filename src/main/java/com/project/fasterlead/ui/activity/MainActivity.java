/*
 * Hosts every screen of the app. onCreate sets up AppManager, asks for the missing phone and
 * contact permissions, builds the navigation drawer, and opens the login or the intro screen
 * depending on a stored flag. Drawer taps go through onDrawerItemSelected, which swaps the root
 * screen with showFragment, opens a dialog, or logs out. Fragments call back into the activity for
 * push, the toolbar, the loading overlay, toasts and APIError; these post to the UI thread, so
 * OkHttp callbacks can use them. After login, getOptionConfig loads call statuses and the
 * working-time setting into AppManager and only then opens the lead list.
 */
package com.project.fasterlead.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.project.fasterlead.R;
import com.project.fasterlead.models.CallStatus;
import com.project.fasterlead.models.SettingTime;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.dialog.ChangePasswordDialogFragment;
import com.project.fasterlead.ui.dialog.SettingTimeDialogFragment;
import com.project.fasterlead.ui.fragment.IntroFragment;
import com.project.fasterlead.ui.fragment.LeadFragment;
import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.ui.fragment.NotificationFragment;
import com.project.fasterlead.ui.fragment.ProfileFragment;
import com.project.fasterlead.ui.fragment.SearchCreateLeadFragment;
import com.project.fasterlead.ui.fragment.SupportFragment;
import com.project.fasterlead.ui.fragment.base.EFragment;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only activity: holds the toolbar, the drawer and the content that the fragments fill.
 * Its toast, loading and error members are called from OkHttp threads, so they post to the UI thread.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Drawer items that open a dialog, not a screen; EFragment keeps the screens' identifiers.
     */
    private static final long DRAWER_CHANGE_PASSWORD = 101;
    private static final long DRAWER_SETTING_TIME = 102;

    /**
     * Runtime permissions checked on each start; only those not yet granted are requested, all in
     * one prompt.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    private Toolbar mToolbar;
    private LinearLayout mLlToolbar;
    /**
     * The loading overlay that showLoading and hideLoading toggle from any thread.
     */
    private View mLoading;
    /**
     * Null until buildDrawer runs in onCreate, which is why onBackPressed checks it.
     */
    private Drawer mDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The new AppManager is not kept in a field; it is created before the static AppManager
        // calls below, so whatever it sets up from this context is ready for them.
        new AppManager(this);
        AppManager.setDeviceInfo();
        requestPermissions();

        mToolbar = findViewById(R.id.toolbar);
        mLlToolbar = findViewById(R.id.ll_toolbar);
        mLoading = findViewById(R.id.fl_loading);
        // The drawer is built before any screen is shown, so getDrawer and setDrawerLocked return
        // a built drawer once a screen is up.
        buildDrawer();

        // When the stored intro flag is true the login screen opens; otherwise the intro screen
        // does.
        if (AppManager.getPrefIntro())
            showFragment(new LoginFragment(this));
        else
            showFragment(new IntroFragment(this));
    }

    /**
     * Collects the permissions not yet granted and asks for them in one request under
     * AppManager.PERMISSIONS_CODE.
     */
    private void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        // When nothing is missing no request is made, so a device with every permission sees no
        // prompt.
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), AppManager.PERMISSIONS_CODE);
    }

    /**
     * Screen items use EFragment identifiers and the two dialog items use the local 101 and 102.
     * The dialog and logout items are not selectable, so the highlight stays on the current
     * screen.
     */
    private void buildDrawer() {
        mDrawer = new DrawerBuilder()
                .withActivity(this)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(EFragment.LEAD.getIdentifier()).withName(R.string.nav_lead),
                        new PrimaryDrawerItem().withIdentifier(EFragment.SEARCH_CREATE_LEAD.getIdentifier()).withName(R.string.nav_search_create_lead),
                        new PrimaryDrawerItem().withIdentifier(EFragment.NOTIFICATION.getIdentifier()).withName(R.string.nav_notification),
                        new PrimaryDrawerItem().withIdentifier(EFragment.PROFILE.getIdentifier()).withName(R.string.nav_profile),
                        new PrimaryDrawerItem().withIdentifier(EFragment.SUPPORT.getIdentifier()).withName(R.string.nav_support),
                        new DividerDrawerItem().withIdentifier(EFragment.LINE_1.getIdentifier()),
                        new PrimaryDrawerItem().withIdentifier(DRAWER_CHANGE_PASSWORD).withName(R.string.nav_change_password).withSelectable(false),
                        new PrimaryDrawerItem().withIdentifier(DRAWER_SETTING_TIME).withName(R.string.nav_setting_time).withSelectable(false),
                        new DividerDrawerItem().withIdentifier(EFragment.LINE_2.getIdentifier()),
                        new PrimaryDrawerItem().withIdentifier(EFragment.LOGOUT.getIdentifier()).withName(R.string.nav_logout).withSelectable(false)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        onDrawerItemSelected(drawerItem.getIdentifier());
                        // Returning false leaves the click to the drawer's own handling, which
                        // closes it after the action runs.
                        return false;
                    }
                })
                .build();
    }

    /**
     * Matches the identifier against each known item in turn; one that matches none, such as a
     * divider's, does nothing. Each screen item builds a new fragment every time it is tapped.
     */
    private void onDrawerItemSelected(long identifier) {
        if (identifier == EFragment.LEAD.getIdentifier()) {
            showFragment(new LeadFragment(this));
        } else if (identifier == EFragment.SEARCH_CREATE_LEAD.getIdentifier()) {
            showFragment(new SearchCreateLeadFragment(this));
        } else if (identifier == EFragment.NOTIFICATION.getIdentifier()) {
            showFragment(new NotificationFragment(this));
        } else if (identifier == EFragment.PROFILE.getIdentifier()) {
            showFragment(new ProfileFragment(this));
        } else if (identifier == EFragment.SUPPORT.getIdentifier()) {
            showFragment(new SupportFragment(this));
        } else if (identifier == DRAWER_CHANGE_PASSWORD) {
            // The tag names the dialog inside the fragment manager.
            ChangePasswordDialogFragment.newInstance(this).show(getSupportFragmentManager(), "fragment_change_password");
        } else if (identifier == DRAWER_SETTING_TIME) {
            SettingTimeDialogFragment dialog = SettingTimeDialogFragment.newInstance(this);
            // The setting-time dialog reports a saved change here; only a log line is written.
            dialog.setListener(new SettingTimeDialogFragment.SettingTimeListener() {
                @Override
                public void onUpdateSettingTime() {
                    MLog.log(1, TAG + " setting time updated");
                }
            });
            dialog.show(getSupportFragmentManager(), "fragment_setting_time");
        } else if (identifier == EFragment.LOGOUT.getIdentifier()) {
            // Stored user data and the current account are cleared before the login screen
            // replaces the whole stack.
            AppManager.resetUser();
            AppManager.setCurrentAccount(null);
            showFragment(new LoginFragment(this));
        }
    }

    /**
     * Shows a screen as the new root: the back stack is cleared first.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops every back stack entry at once, so after showFragment back leaves the app rather
        // than returning to an earlier screen. An immediate pop must run on the UI thread, which
        // is why getOptionConfig calls this inside runOnUiThread.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit is asynchronous: the new fragment is attached on a later main-loop pass, not when
        // this method returns.
        fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Shows a screen on top of the current one; back returns to it.
     */
    public void push(Fragment fragment) {
        // Entries are named by the fragment's simple class name; as in showFragment, the commit
        // takes effect on a later main-loop pass.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    public void showLoading() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so OkHttp
        // callbacks can call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the overlay takes no layout space.
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    public void showToast(int resId) {
        // The string is resolved on the calling thread; only the toast itself is posted.
        showToast(getString(resId));
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the error text of a non-200 reply, {"error": "..."}, or the connection message when
     * the body holds none.
     */
    public void APIError(String errStr) {
        // The raw body is logged first, so the server's text is kept even when it is not JSON.
        MLog.log(1, TAG + " APIError: " + errStr);
        try {
            // For {"error": "Wrong password"} the toast shows Wrong password. A body that is not
            // JSON, such as an HTML page, or JSON with no "error" key, gives the generic
            // connection message.
            JSONObject json = new JSONObject(errStr);
            if (json.has("error")) {
                showToast(json.getString("error"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showToast(R.string.the_connection_to_the_server_failed);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public LinearLayout getLlToolbar() {
        return mLlToolbar;
    }

    public Drawer getDrawer() {
        return mDrawer;
    }

    public void setDrawerLocked(boolean locked) {
        // Locked closed keeps the drawer shut and blocks the swipe; unlocked restores both.
        mDrawer.getDrawerLayout().setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * After log in: loads the call statuses and the working-time setting, then opens the leads.
     */
    public void getOptionConfig() {
        // Each branch of the callback hides the overlay before anything else.
        showLoading();
        // The token is appended to the URL as is; OkHttpHelper.target moves the request onto the
        // fasterlead.api base when that property is set.
        String url = "https://api.crm-backend.example/api/user/option_config?token=" + AppManager.getPrefToken();
        OkHttpHelper.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached on a network error, when no HTTP reply arrived at all.
                hideLoading();
                showToast(R.string.the_connection_to_the_server_failed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideLoading();
                // The body can be consumed only once, so it is read on the OkHttp thread before
                // the status check and shared by both branches.
                final String myResponse = response.body().string();
                // Any code but 200, including other 2xx codes, goes to APIError.
                if (response.code() != 200) {
                    APIError(myResponse);
                    return;
                }
                // Parsing and showFragment run on the UI thread, because showFragment pops the
                // back stack immediately, which must happen there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(myResponse);
                            Gson gson = new Gson();
                            // call_status must be an array of objects shaped like CallStatus. If
                            // it is missing, nothing is stored; if only setting_time is missing,
                            // the statuses are already stored while the setting and the screen
                            // change are not.
                            List<CallStatus> statuses = gson.fromJson(json.getJSONArray("call_status").toString(),
                                    new TypeToken<ArrayList<CallStatus>>() {}.getType());
                            AppManager.setCallStatusList(statuses);
                            AppManager.setSettingTime(gson.fromJson(json.getJSONObject("setting_time").toString(), SettingTime.class));
                            // The lead list opens only after both values are stored.
                            showFragment(new LeadFragment(MainActivity.this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply missing either key shows the connection message and leaves
                            // the current screen in place.
                            showToast(R.string.the_connection_to_the_server_failed);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it pop the back stack
        // or leave the app.
        if (mDrawer != null && mDrawer.isDrawerOpen())
            mDrawer.closeDrawer();
        else
            super.onBackPressed();
    }
}
