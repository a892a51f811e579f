/*
 * Shows one sales lead's details and runs the actions a salesperson takes on it: calling,
 * messaging, tagging, saving it to the phone's contacts and recording a call outcome. Each resume
 * rebuilds the toolbar and the action-log list, then getLeadDetail fetches the lead, fills the
 * fields and chains getLeadHistory, which refills historyList behind the adapter. Recording an
 * outcome is a dialog chain: showCallStatus picks a status, a follow-up, won or drop dialog stores
 * a note in the static mLogs, updateStatus posts both, and a follow-up outcome goes on to
 * showSetFollowUpDlg and nextFollowUp. Server calls go through OkHttpHelper with the current
 * account's token, and view updates are posted to the UI thread with runOnUiThread.
 */
package com.project.fasterlead.ui.fragment.lead;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.fasterlead.R;
import com.project.fasterlead.models.History;
import com.project.fasterlead.models.Lead;
import com.project.fasterlead.models.Tag;
import com.project.fasterlead.phonecall.CallReceiver;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.ActionLogAdapter;
import com.project.fasterlead.ui.dialog.ActionStatusDialogFragment;
import com.project.fasterlead.ui.dialog.DropFollowUpDialogFragment;
import com.project.fasterlead.ui.dialog.FollowUpDialogFragment;
import com.project.fasterlead.ui.dialog.SetFollowUpDialogFragment;
import com.project.fasterlead.ui.dialog.TagDialogFragment;
import com.project.fasterlead.ui.dialog.WonDetailDialogFragment;
import com.project.fasterlead.ui.dialog.WonDialogFragment;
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

public class LeadDetailFragment extends BaseFragment{
    private static final String TAG = "LeadDetailFragment";

    private static final int CALL_ACTION = 555;

    /**
     * Host activity. It supplies loading, toast, network-check, toolbar and navigation helpers to
     * nearly every method. Set by the argument constructor and again in onAttach.
     */
    private MainActivity mMainActivity;
    /**
     * Lead to load. It is sent as lead_id to the detail, history, follow-up and edit requests and
     * as function_id to the status update. Stays 0 when the no-argument constructor is used.
     */
    private long leadId;
    /**
     * One-shot request from the caller, compared with ACTION_FAB and ACTION_FOLLOW_UP after the
     * first successful load and then reset to ACTION_NONE.
     */
    private int actionShow = 0;

    EditText name, title, phone_number, email, sales_person, lead_source, next_follow_up, lead_status, tag, product_name;
    Button bt_action_log;
    RelativeLayout rl_action_log;
    RecyclerView rv_action_log;
    LinearLayout ll_action_log;
    ImageView toolbar_status;

    FloatingActionMenu fab_menu;
    FloatingActionButton fab_call, fab_message, fab_tag, fab_add_contact;

    /**
     * Lead parsed from the last successful detail reply. It stays null until that reply arrives,
     * so handlers that read it either check for null first or can only be reached once a lead is
     * shown.
     */
    private Lead mLead;

    /**
     * One list instance shared with every ActionLogAdapter this fragment creates. It is cleared
     * and refilled in place rather than replaced, so the adapter built in onResume keeps seeing
     * the current rows.
     */
    private List<History> historyList = new ArrayList<>();
    private ActionLogAdapter mAdapter;
    /**
     * Note from the last follow-up, won or drop dialog. It is static, so it is shared by all
     * instances. updateStatus sends it as logs and nextFollowUp sends it as note, so a dialog must
     * set it before either request is made.
     */
    public static String mLogs = "";
    /**
     * Status picked in the action status dialog. It stays -1 until a pick is made. updateStatus
     * sends it, and its success branch compares it with 6 to choose the won-detail dialog.
     */
    private long callStatusId = -1;

    private String phonenumber;
    /**
     * Mirrors the floating menu's open state through its toggle listener. While it is true, the
     * back key, toolbar buttons and action-log toggle are ignored.
     */
    private boolean isMenuOpening = false;

    /**
     * Takes the host, the lead id and an ACTION_* value directly instead of through arguments. It
     * also writes the lead id into CallReceiver's static field, so code there that reads it sees
     * the lead this screen shows.
     */
    public LeadDetailFragment(MainActivity mMainActivity, long leadId, int actionShow) {
        this.mMainActivity = mMainActivity;
        this.leadId = leadId;
        CallReceiver.leadId = leadId;
        this.actionShow = actionShow;
    }

    /**
     * Leaves leadId at 0 and actionShow at ACTION_NONE. The host is filled in later by onAttach.
     */
    public LeadDetailFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here means the fragment can only attach to a MainActivity; any other host throws
        // ClassCastException.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lead_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view must be focusable and focused, or it never receives the key events the
        // listener below needs.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the key. While the menu is open, both the down and up
                // events of back are swallowed, so the screen stays put.
                return keyCode == KeyEvent.KEYCODE_BACK && isMenuOpening;
            }
        });

        fab_menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // The library reports both opening and closing here, so the flag follows the menu
                // whichever control toggled it.
                isMenuOpening = opened;
            }
        });
        fab_menu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until getLeadDetail has parsed a lead, tapping the menu button does nothing.
                if (mLead == null) return;
                if (mLead.getStatus() > 0) {
                    if (isMenuOpening) {
                        fab_menu.close(true);
                        isMenuOpening = false;
                    }
                }
                fab_menu.open(true);
            }
        });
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
        MLog.log(1,"LeadDetailFragment onResume");

        // Runs on every resume, so the lead-detail toolbar is put back after returning from a
        // pushed screen such as EditLeadFragment.
        customToolbar();
        // Every resume starts with the action log collapsed and the up arrow showing, matching the
        // GONE check in onActionLogClicked.
        rv_action_log.setVisibility(View.GONE);
        bt_action_log.setBackgroundResource(R.drawable.ic_arrow_upward_black_18dp);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mMainActivity.getApplicationContext());
        rv_action_log.setHasFixedSize(true);
        rv_action_log.setLayoutManager(mLayoutManager);
        // Each resume builds a new adapter over the same historyList, so the rows shown always
        // come from the latest getLeadHistory reply.
        mAdapter = new ActionLogAdapter(mMainActivity, historyList);
        rv_action_log.setAdapter(mAdapter);

        // Emptied until getLeadHistory's reply replaces the rows.
        historyList.clear();
        // Reloads the lead on every resume, so edits made on a pushed screen appear when the user
        // comes back.
        getLeadDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MLog.log(1,"LeadDetailFragment onActivityResult:" + requestCode);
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
     * Toggles the history panel. A down arrow means the panel is open. The current visibility, not
     * a separate flag, decides the direction.
     */
    public void onActionLogClicked(View view) {
        if (isMenuOpening) return;
        // Taps are ignored while the floating menu is open, so the panel only moves while the menu
        // is closed.
        if (rv_action_log.getVisibility() == View.GONE) {
            bt_action_log.setBackgroundResource(R.drawable.ic_arrow_downward_black_18dp);
            slideUp(rv_action_log);
        } else {
            bt_action_log.setBackgroundResource(R.drawable.ic_arrow_upward_black_18dp);
            slideDown(rv_action_log);
        }
    }

    /**
     * Starts a phone call to the lead and then posts the lead's id to the call-log endpoint.
     * addCallLogData runs right after makeCall returns, whatever makeCall did.
     */
    public void onFabCallClicked(View view) {
        makeCall();
        addCallLogData();//Store lead id into server
    }

    /**
     * Offers the lead's phone number as plain text to any app that accepts ACTION_SEND, through a
     * chooser titled with the send-message string.
     */
    public void onFabMessageClicked(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, mMainActivity.getString(R.string.send_message));
        // The shared text is only the phone number. The lead's name and other fields are not
        // included.
        share.putExtra(Intent.EXTRA_TEXT, mLead.getPhone());
        mMainActivity.startActivity(Intent.createChooser(share, mMainActivity.getString(R.string.send_message)));
        fab_menu.close(true);
    }

    /**
     * Opens the tag picker. A chosen tag changes mLead only in memory until editLead sends it to
     * the server.
     */
    public void onFabTagClicked(View view) {
        final FragmentManager fm = mMainActivity.getSupportFragmentManager();
        final TagDialogFragment tagDialogFragment = TagDialogFragment.newInstance(mMainActivity);
        tagDialogFragment.setListener(new TagDialogFragment.TagListener() {
            @Override
            public void onSelectTag(Tag tag) {
                // The tag's title replaces the lead's whole tags value; it is not appended to it.
                mLead.setTags(tag.getTitle());
                fab_menu.close(true);
                // editLead posts every editable field from mLead, so it also sends the other
                // values as they were last loaded.
                editLead();
            }
        });
        tagDialogFragment.show(fm, "fragment_tag");
    }

    /**
     * Writes the lead to the phone's contacts and posts it to the server's contact list. The menu
     * is closed right away, without waiting for either result.
     */
    public void onFabAddContactClicked(View view) {
        savePhoneContact();
        fab_menu.close(true);
    }

    /**
     * Replaces whatever is in the activity's toolbar container with this screen's back, status,
     * edit and title views, makes the toolbar visible and locks the drawer. Nothing happens if
     * there is no host.
     */
    private void customToolbar() {
        if(mMainActivity != null){
            // The layout is inflated with the container as parent but not attached, so it gets the
            // container's layout params and is added by hand after the old children are removed.
            View viewCustom = LayoutInflater.from(mMainActivity).inflate(R.layout.custom_toolbar_lead_detail, mMainActivity.getLlToolbar(), false);
            Button bt_back = viewCustom.findViewById(R.id.toolbar_back);
            bt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMenuOpening) return;
                    mMainActivity.onBackPressed();
                }
            });
            // Kept in a field so getLeadDetail can recolour the status dot once the lead's status
            // is known.
            toolbar_status = viewCustom.findViewById(R.id.toolbar_status);
            Button bt_edit = viewCustom.findViewById(R.id.toolbar_edit);
            bt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen receives the loaded Lead object. Before the first reply
                    // there is nothing to edit, so the tap is ignored.
                    if (isMenuOpening || mLead == null) return;
                    mMainActivity.push(new EditLeadFragment(mMainActivity, mLead));
                }
            });
            TextView title = viewCustom.findViewById(R.id.toolbar_title);
            title.setText(mMainActivity.getResources().getString(R.string.lead_details));

            // Clearing first keeps exactly one custom bar in the container, even though this runs
            // on every resume.
            if(mMainActivity.getLlToolbar().getChildCount() > 0) mMainActivity.getLlToolbar().removeAllViews();

            mMainActivity.getToolbar().setVisibility(View.VISIBLE);
            mMainActivity.getLlToolbar().addView(viewCustom);
            // The drawer stays locked while this screen is shown. Unlocking is left to other
            // screens.
            mMainActivity.setDrawerLocked(true);
        }
    }

    /**
     * Loads the lead and updates every field, the status dot and the pending actions. A reply with
     * a lead also starts getLeadHistory. With no connection it only shows a toast and leaves mLead
     * as it was.
     */
    private void getLeadDetail(){
        if(mMainActivity.isNetworkConnected()){
            mMainActivity.showLoading();
            // A GET with the account token and lead id in the query string. The request body is
            // empty.
            String url = "https://api.crm-backend.example/api/user/lead?token=" + AppManager.getCurrentAccount().getToken() + "&lead_id=" + leadId;
            OkHttpHelper.doGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The spinner is hidden before the status is checked, so it is dismissed on
                    // both the success and the error branch.
                    mMainActivity.hideLoading();
                    if (response.code() == 200){
                        // The body is read on OkHttp's callback thread, so the network read stays
                        // off the UI thread. Only the parsed string is handed to the Runnable.
                        final String myResponse = response.body().string();

                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(myResponse);
                                    if(json.has("lead")){
                                        // Gson maps the lead object's JSON text onto Lead. A reply
                                        // that has neither lead nor error changes nothing and
                                        // shows nothing.
                                        mLead = new Gson().fromJson(json.get("lead").toString(), Lead.class);
                                        name.setText(mLead.getOpportunity());
                                        title.setText(mLead.getTitle());
                                        phone_number.setText(mLead.getPhone());
                                        email.setText(mLead.getEmail());
                                        sales_person.setText(mLead.getSales_person());
                                        lead_source.setText(mLead.getSource());
                                        next_follow_up.setText(mLead.getNext_follow_up());
                                        // The numeric status is turned into display text by
                                        // AppManager; the raw number is shown nowhere.
                                        lead_status.setText(AppManager.getCallStatus(mLead.getStatus()));
                                        tag.setText(mLead.getTags());
                                        product_name.setText(mLead.getProduct());

                                        // Status 0 gets a yellow dot, status 8 a red dot, and
                                        // every other value the plain circle.
                                        if(mLead.getStatus() == 0){
                                            toolbar_status.setBackgroundResource(R.drawable.ic_circle_yellow);
                                        } else if (mLead.getStatus() == 8) {
                                            toolbar_status.setBackgroundResource(R.drawable.ic_circle_red);
                                        } else {
                                            toolbar_status.setBackgroundResource(R.drawable.ic_circle);
                                        }

                                        // History is only asked for after a lead parsed, so a
                                        // failed detail load also leaves the log list empty.
                                        getLeadHistory();
                                        // The requested action is carried out once and then reset
                                        // to ACTION_NONE, so a reload on the next resume or after
                                        // an update does not open it again.
                                        if (actionShow == ACTION_FAB) {
                                            fab_menu.open(true);
                                            actionShow = ACTION_NONE;
                                        } else if (actionShow == ACTION_FOLLOW_UP) {
                                            showSetFollowUpDlg();
                                            actionShow = ACTION_NONE;
                                        }

                                        // Pending call logs in AppManager trigger the status
                                        // dialog once the lead is loaded. They are cleared right
                                        // after, so the next load does not ask again.
                                        if (!TextUtils.isEmpty(AppManager.getCallLogs())) {
                                            showCallStatus();
                                            AppManager.setCallLogs(null);
                                        }

                                        // A lead whose status is 0 or below opens the menu on
                                        // every load, not only on the first one.
                                        if (mLead.getStatus() <= 0) {
                                            fab_menu.open(true);
                                        }
                                    }else if(json.has("error")){
                                        mMainActivity.showToast(json.getString("error"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    }else{
                        // Non-200 replies are handed to the activity's APIError as raw text. This
                        // branch does not parse them.
                        String myResponse = response.body().string();

                        mMainActivity.APIError(myResponse);
                    }
                }
            });
        }else{
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    /**
     * Replaces historyList with the server history.
     */
    private void getLeadHistory() {
        // Posts {"lead_id": id}, and if the reply has a history array, swaps its rows into
        // historyList and refreshes the adapter. Replies without history leave the list as
        // onResume cleared it.
        if(mMainActivity.isNetworkConnected()){
            JSONObject json = new JSONObject();
            try {
                // JSONObject.put only throws for non-finite doubles, so with a long this return is
                // never reached in practice.
                json.put("lead_id", leadId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mMainActivity.showLoading();
            String postData = json.toString();
            OkHttpHelper.doPost("https://api.crm-backend.example/api/user/history?token=" + AppManager.getCurrentAccount().getToken(), postData, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    if (response.code() == 200){
                        final String myResponse = response.body().string();
                        MLog.log(1,"LeadDetailFragment myResponse:" + myResponse);

                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(myResponse);
                                    if(json.has("history")){
                                        // TypeToken keeps the generic element type, which is
                                        // otherwise erased, so Gson builds History objects instead
                                        // of maps.
                                        Type listType = new TypeToken<ArrayList<History>>(){}.getType();
                                        List<History> list = new Gson().fromJson(json.get("history").toString(), listType);
                                        // clear plus addAll keeps the same list instance that the
                                        // adapter holds; assigning a new list would leave the
                                        // adapter showing old rows.
                                        historyList.clear();
                                        historyList.addAll(list);
                                        mAdapter.notifyDataSetChanged();
                                    }else if(json.has("error")){
                                        mMainActivity.showToast(json.getString("error"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    }else{
                        String myResponse = response.body().string();

                        mMainActivity.APIError(myResponse);
                    }
                }
            });
        }else{
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    /**
     * Slides the view up from one view-height below its place to its place in 500 ms. For a
     * 300-pixel list it starts 300 pixels lower and ends at offset 0.
     */
    public void slideUp(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        // fillAfter keeps the final offset after the animation ends instead of snapping back to
        // where it started.
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Making the view visible when the animation starts means it is drawn while it
                // slides in. Before this it is GONE.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);
    }

    /**
     * Moves the view from its place down by its own height over 500 ms, the reverse of slideUp,
     * and keeps that offset afterwards.
     */
    public void slideDown(View view) {
        // The height is read before visibility changes. A view that is already GONE may report 0,
        // which gives no movement.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);
    }

    /**
     * Posts callStatusId and mLogs as the new status of this lead. followUp decides what happens
     * after success: true opens the set-follow-up dialog, false either opens won details for
     * status 6 or closes the menu and reloads.
     */
    public void updateStatus(final boolean followUp){
        if(mMainActivity.isNetworkConnected()){
            JSONObject json = new JSONObject();
            try {
                json.put("function_id", leadId);
                json.put("function_type", "leads");
                // Both values come from the dialog chain in showCallStatus. mLogs is set by the
                // note dialog and callStatusId by the status pick, just before this is called.
                json.put("logs", mLogs);
                json.put("status", callStatusId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mMainActivity.showLoading();
            String postData = json.toString();
            MLog.log(1,"LeadDetailFragment json:" + postData);
            OkHttpHelper.doPost("https://api.crm-backend.example/api/user/update_status?token=" + AppManager.getCurrentAccount().getToken(), postData, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    // Only a 200 reply with a success key moves the chain on. An error key shows
                    // the server's message and leaves the dialogs and menu as they are.
                    if (response.code() == 200){
                        final String myResponse = response.body().string();
                        MLog.log(1,"LeadDetailFragment myResponse:" + myResponse);
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(myResponse);
                                    if(json.has("success")){
                                        // The follow-up path skips the reload here. nextFollowUp's
                                        // success leaves the screen instead, so reloading first
                                        // would be wasted.
                                        if (followUp) {
                                            showSetFollowUpDlg();
                                        } else {
                                            // For example, with status 6 and followUp false the
                                            // won-detail dialog opens, and its onDone does the
                                            // menu close and reload that the else branch does for
                                            // other statuses.
                                            if (callStatusId == 6) {//Won
                                                showWonDetail();
                                            } else {
                                                fab_menu.close(true);
                                                mMainActivity.showToast(R.string.update_call_success);
                                                // Reloading makes the new status text, the dot
                                                // colour and the menu-open rule for status 0 or
                                                // below reflect the update.
                                                getLeadDetail();
                                            }
                                        }
                                    }else if(json.has("error")){
                                        mMainActivity.showToast(json.getString("error"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    }else{
                        String myResponse = response.body().string();

                        mMainActivity.APIError(myResponse);
                    }
                }
            });
        }else{
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    /**
     * Opens the next-follow-up picker prefilled with the lead's current next follow-up and sends
     * the chosen time to nextFollowUp. It reads mLead, so it is only reached once a lead has
     * loaded.
     */
    private void showSetFollowUpDlg() {
        final FragmentManager fm = mMainActivity.getSupportFragmentManager();
        // The prefill is the value from the last detail load. It may lag behind a status update
        // that has not been reloaded yet.
        final SetFollowUpDialogFragment setFollowUpDialogFragment = SetFollowUpDialogFragment.newInstance(mMainActivity, mLead.getNext_follow_up());
        setFollowUpDialogFragment.setListener(new SetFollowUpDialogFragment.SetFollowUpListener() {
            @Override
            public void onNextTime(String nextTime) {
                nextFollowUp(nextTime);
            }
        });
        setFollowUpDialogFragment.show(fm, "dlg_set_follow_up");
    }

    /**
     * Posts the chosen follow-up time with the note in mLogs. For example, a note "call back" from
     * the follow-up dialog and a chosen time go out together as note and next_time_follow.
     */
    private void nextFollowUp(String nextTime) {
        if(mMainActivity.isNetworkConnected()){
            JSONObject json = new JSONObject();
            try {
                json.put("lead_id", leadId);
                json.put("next_time_follow", nextTime);
                // mLogs is static and is not cleared after sending, so it holds the last note
                // until a dialog overwrites it.
                json.put("note", mLogs);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mMainActivity.showLoading();
            String postData = json.toString();
            MLog.log(1,"LeadDetailFragment json:" + postData);
            OkHttpHelper.doPost("https://api.crm-backend.example/api/user/add_leads_follow?token=" + AppManager.getCurrentAccount().getToken(), postData, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    if (response.code() == 200){
                        final String myResponse = response.body().string();
                        MLog.log(1,"LeadDetailFragment myResponse:" + myResponse);

                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(myResponse);
                                    if(json.has("success")){
                                        mMainActivity.showToast(R.string.set_follow_up_success);
                                        fab_menu.close(true);
                                        // Success closes the menu and leaves this screen through
                                        // the activity's back handling. The lead is not reloaded
                                        // here.
                                        mMainActivity.onBackPressed();
                                    }else if(json.has("error")){
                                        mMainActivity.showToast(json.getString("error"));
                                    } else {
                                        mMainActivity.showToast(R.string.set_follow_up_failed);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    }else{
                        String myResponse = response.body().string();

                        mMainActivity.APIError(myResponse);
                    }
                }
            });
        }else{
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    /**
     * Posts the name, title, phone, email and tags currently in mLead for this lead. Only
     * onFabTagClicked calls it, after changing the tags in memory.
     */
    private void editLead() {
        if(mMainActivity.isNetworkConnected()){
            JSONObject json = new JSONObject();
            try {
                json.put("lead_id", leadId);
                // The server's fullname field is filled from the lead's opportunity value, the
                // same value shown in the name field.
                json.put("fullname", mLead.getOpportunity());
                json.put("title", mLead.getTitle());
                json.put("phone", mLead.getPhone());
                json.put("email", mLead.getEmail());
                json.put("tags", mLead.getTags());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mMainActivity.showLoading();
            String postData = json.toString();
            MLog.log(1,"LeadDetailFragment json:" + postData);
            Log.i("LinkEdit", "https://api.crm-backend.example/api/user/edit_lead");
            Log.i("Json", postData);
            OkHttpHelper.doPost("https://api.crm-backend.example/api/user/edit_lead?token=" + AppManager.getCurrentAccount().getToken(), postData, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    if (response.code() == 200){
                        final String myResponse = response.body().string();
                        MLog.log(1,"LeadDetailFragment myResponse:" + myResponse);

                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(myResponse);
                                    if(json.has("success")){
                                        mMainActivity.showToast(R.string.update_lead_success);
                                        // After a successful edit the lead is reloaded and the
                                        // status dialog opens straight away, so tagging goes on
                                        // into recording an outcome.
                                        getLeadDetail();
                                        showCallStatus();
                                    }else if(json.has("error")){
                                        mMainActivity.showToast(json.getString("error"));
                                    }else{
                                        mMainActivity.showToast(R.string.update_lead_failed);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    }else{
                        String myResponse = response.body().string();

                        mMainActivity.APIError(myResponse);
                    }
                }
            });
        }else{
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    /**
     * Shows the won-details dialog for the loaded lead. When it is done, the menu closes and the
     * lead reloads so the new status shows.
     */
    private void showWonDetail() {
        final FragmentManager fm = mMainActivity.getSupportFragmentManager();
        final WonDetailDialogFragment wonDetailDialogFragment = WonDetailDialogFragment.newInstance(mMainActivity, mLead);
        wonDetailDialogFragment.setListener(new WonDetailDialogFragment.WonDetailListener() {
            @Override
            public void onDone() {
                fab_menu.close(true);
                // This reload is the only refresh on the won path, because updateStatus skips its
                // own reload for status 6.
                getLeadDetail();
            }
        });
        wonDetailDialogFragment.show(fm, "dlg_won_detail");
    }

    /**
     * Adds the lead as a new device contact, with the opportunity as given name and the phone as a
     * mobile number, then posts the same lead to the server with addContact. The spinner only
     * covers the local inserts, which run on the calling thread.
     */
    private void savePhoneContact() {
        // Without the contacts write permission nothing is written or posted.
        if (ActivityCompat.checkSelfPermission(mMainActivity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            mMainActivity.showToast(R.string.add_to_contacts_failed);
            return;
        }
        mMainActivity.showLoading();
        final Uri data = ContactsContract.Data.CONTENT_URI;

        // The raw contact must exist first. Both data rows point at its id, and rows without it
        // would not belong to any contact.
        long rawContactId = getRawContactId();

        // Name and phone are two separate Data rows. Each row's MIMETYPE tells the provider which
        // columns it carries.
        insertContactDisplayName(data, rawContactId, mLead.getOpportunity());
        insertContactPhoneNumber(data, rawContactId, mLead.getPhone(), "Mobile");
        mMainActivity.hideLoading();

        // The server post happens whether or not the local inserts changed anything; only the
        // missing permission stops both.
        addContact();
    }

    /**
     * Inserts an empty raw contact and returns its row id, which the provider puts as the last
     * path segment of the returned URI.
     */
    private long getRawContactId() {
        // Inserts an empty contact
        ContentValues contentValues = new ContentValues();
        Uri rawContactUri = mMainActivity.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, contentValues);
        // parseId reads that last segment as a number. For a URI ending in /42 it returns 42.
        return ContentUris.parseId(rawContactUri);
    }

    /**
     * Adds a structured-name row for the given raw contact. The whole display name goes into
     * GIVEN_NAME, so the device shows it as a first name.
     */
    private void insertContactDisplayName(Uri addContactsUri, long rawContactId, String displayName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName);
        mMainActivity.getContentResolver().insert(addContactsUri, contentValues);
    }

    /**
     * Adds a phone row for the given raw contact. The type is always TYPE_MOBILE, set from the
     * constant.
     */
    private void insertContactPhoneNumber(Uri addContactsUri, long rawContactId, String phoneNumber,String phoneTag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        mMainActivity.getContentResolver().insert(addContactsUri, contentValues);
    }

    /**
     * Dials the lead's phone number directly with ACTION_CALL, with no dialer confirmation in
     * between.
     */
    private void makeCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The number is added to the tel: scheme as stored. The string is not checked or
        // re-encoded first.
        callIntent.setData(Uri.parse("tel:"+mLead.getPhone()));

        // Without the call permission nothing is dialed
        if (ActivityCompat.checkSelfPermission(mMainActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMainActivity.startActivity(callIntent);
    }

    /**
     * Opens the action status dialog for the loaded lead and, from the status picked, one of three
     * note dialogs. Each note dialog stores its note in mLogs and calls updateStatus, with true
     * where a follow-up time should be set next.
     */
    public void showCallStatus() {
        try {
            // A lead without an opportunity name gets no dialog. The name is the dialog's title
            // text.
            if (mLead.getOpportunity() == null) return;
            final FragmentManager fm = mMainActivity.getSupportFragmentManager();
            final ActionStatusDialogFragment actionStatusDialogFragment = ActionStatusDialogFragment.newInstance(mMainActivity, mLead.getOpportunity());
            actionStatusDialogFragment.setListener(new ActionStatusDialogFragment.ActionStatusListener() {
                @Override
                public void onSelectStatus(long statusId) {
                     // The pick is stored before any note dialog opens, so updateStatus sends this
                     // status whichever branch follows.
                     callStatusId = statusId;
                    // AppManager maps a status id to a dialog type: 1 for follow-up, 2 for won,
                    // and anything else for the drop dialog.
                    long type = AppManager.getCallType((int) statusId);

                    // For example, a status whose type is 1 opens the follow-up note dialog;
                    // saving the note runs updateStatus(true), which goes on to the next-follow-up
                    // picker.
                    if (type == 1) {//Follow up
                        final FollowUpDialogFragment followUpDialogFragment = FollowUpDialogFragment.newInstance(mMainActivity);
                        followUpDialogFragment.setListener(new FollowUpDialogFragment.FollowUpListener() {
                            @Override
                            public void onOptionalNote(String logs) {
                                mLogs = logs;
                                updateStatus(true);
                            }
                        });
                        followUpDialogFragment.show(fm, "dlg_follow_up");
                    } else if (type == 2) {//WON
                        final WonDialogFragment wonDialogFragment = WonDialogFragment.newInstance(mMainActivity);
                        wonDialogFragment.setListener(new WonDialogFragment.WonListener() {
                            @Override
                            public void onWinLead(String logs) {
                                mLogs = logs;
                                updateStatus(false);
                            }
                        });
                        wonDialogFragment.show(fm, "dlg_won_detail");
                    } else {//DROP
                        // The drop dialog has two outcomes. Dropping updates the status only,
                        // while choosing a follow-up also goes on to the next-follow-up picker.
                        final DropFollowUpDialogFragment dropFollowUpDialogFragment = DropFollowUpDialogFragment.newInstance(mMainActivity);
                        dropFollowUpDialogFragment.setListener(new DropFollowUpDialogFragment.DropFollowUpListener() {
                            @Override
                            public void onDropLead(String logs) {
                                mLogs = logs;
                                updateStatus(false);
                            }

                            @Override
                            public void onSetFollowUp(String logs) {
                                mLogs = logs;
                                updateStatus(true);
                            }
                        });
                        dropFollowUpDialogFragment.show(fm, "dlg_drop_follow_up");
                    }

                }
            });
            // All dialogs in this chain use the activity's fragment manager, so they outlive a
            // back press on this fragment.
            actionStatusDialogFragment.show(fm, "dlg_action_status");
        } catch (Exception e) {
        }
    }

    /**
     * Posts the lead's phone, name and title to the server's contact list and reports the reply as
     * a toast. It runs after the device contact has been written.
     */
    private void addContact() {
        if(mMainActivity.isNetworkConnected()){
            JSONObject json = new JSONObject();
            try {
                // The server gets the opportunity value as name, matching what savePhoneContact
                // stored as the given name.
                json.put("phone", mLead.getPhone());
                json.put("name", mLead.getOpportunity());
                json.put("title", mLead.getTitle());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mMainActivity.showLoading();
            String postData = json.toString();
            MLog.log(1,"LeadDetailFragment json:" + postData);
            OkHttpHelper.doPost("https://api.crm-backend.example/api/user/add_contact?token=" + AppManager.getCurrentAccount().getToken(), postData, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    if (response.code() == 200) {
                        final String myResponse = response.body().string();
                        MLog.log(1,"LeadDetailFragment myResponse:" + myResponse);
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(myResponse);
                                    if(json.has("success")){
                                        mMainActivity.showToast(R.string.add_to_contacts_added);
                                    } else if (json.has("error")) {
                                        mMainActivity.showToast(json.getString("error"));
                                    } else {
                                        mMainActivity.showToast(R.string.add_to_contacts_failed);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    }else{
                        String myResponse = response.body().string();
                        mMainActivity.APIError(myResponse);
                    }
                }
            });
        }else{
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    /**
     * Posts the loaded lead's id to the call-log endpoint without showing the spinner or any
     * result toast.
     */
    private void addCallLogData() {
        if(mMainActivity.isNetworkConnected()){
            JSONObject json = new JSONObject();
            try {
                // Uses the id inside mLead rather than the leadId field; both come from the same
                // lead once a detail reply has loaded.
                json.put("lead_id", mLead.getId());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String postData = json.toString();
            MLog.log(1,"LeadDetailFragment json:" + postData);
            OkHttpHelper.doPost("https://api.crm-backend.example/api/add_call_log?token=" + AppManager.getCurrentAccount().getToken(), postData, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    if (response.code() == 200){
                        response.body().close();
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }else{
                        response.body().string();
                    }
                }
            });
        }
    }

    /**
     * Posts the given id to the call action status endpoint. A reply with success shows the update
     * toast, reloads the lead and opens the status dialog, the same as editLead's reply handling.
     */
    public long getTypeById(final long id) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postData = json.toString();

        OkHttpHelper.doPost("https://api.crm-backend.example/api/user/call_action_status?token=" + AppManager.getCurrentAccount().getToken(), postData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainActivity.hideLoading();
                mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mMainActivity.hideLoading();
                if (response.code() == 200){
                    final String myResponse = response.body().string();
                    MLog.log(1,"LeadDetailFragment myResponse:" + myResponse);

                    mMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(myResponse);
                                if(json.has("success")){
                                    mMainActivity.showToast(R.string.update_lead_success);
                                    getLeadDetail();
                                    showCallStatus();
                                }else if(json.has("error")){
                                    mMainActivity.showToast(json.getString("error"));
                                }else{
                                    mMainActivity.showToast(R.string.update_lead_failed);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                            }
                        }
                    });
                }else{
                    String myResponse = response.body().string();

                    mMainActivity.APIError(myResponse);
                }
            }
        });

        return 1;
    }

    /**
     * Values for the constructor's actionShow argument: no action, open the floating menu, or open
     * the set-follow-up dialog once the lead has loaded.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_FAB = 1;
    public static final int ACTION_FOLLOW_UP = 2;
}
