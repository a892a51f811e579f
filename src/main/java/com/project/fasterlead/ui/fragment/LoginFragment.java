/*
 * Runs the login screen: it pre-fills the form from saved preferences, checks the email and
 * password, and posts them as JSON through OkHttpHelper. On a 200 reply the body is parsed on the
 * UI thread into an Account, staff permissions are gathered, and the account, user id, phone
 * number and token go into AppManager before MainActivity.getOptionConfig is called. Other status
 * codes hand the body to MainActivity.APIError. The view fields are filled by
 * LoginFragment_ViewBinding and must be set before onViewCreated reads them. mMainActivity drives
 * loading, toasts, navigation and the toolbar.
 */
package com.project.fasterlead.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.project.fasterlead.R;
import com.project.fasterlead.models.Account;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.dialog.ForgotPasswordDialogFragment;
import com.project.fasterlead.ui.fragment.base.BaseFragment;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.CommonUtils;
import com.project.fasterlead.utils.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {


    private static final String TAG = "LoginFragment";

    /**
     * The view fields are package-private so LoginFragment_ViewBinding, in the same package, can
     * assign them. Its unbind sets them back to null, so they are only usable while bound.
     */
    TextInputLayout input_email;

    EditText email;
    TextInputLayout input_pass;

    EditText password;

    AppCompatCheckBox remember;

    TextView forget_password;


    TextView register;

    /**
     * MainActivity reference
     */
    private MainActivity mMainActivity;

    /**
     * Stores the activity right away, but onAttach overwrites it with the attaching context, so
     * the empty constructor also gets a reference once the fragment is attached.
     */
    public LoginFragment(MainActivity mainActivity) {
        this.mMainActivity = mainActivity;
    }

    public LoginFragment() {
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
        View view = inflater.inflate(R.layout.fragment_login_screen, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores saved credentials only when remember-login was stored as true. setSelection
        // puts the cursor after the last character, so a 12-character email leaves it at index 12.
        if (AppManager.getPrefRememberLogin() == true) {
            email.setText(AppManager.getPrefEmail());
            email.setSelection(email.getText().toString().length());
            password.setText(AppManager.getPrefPassword());

            remember.setChecked(true);
        } else {
            remember.setChecked(false);
        }

        // Makes the text in forget_password that matches R.string.forget_password tappable, using
        // the single link built by getTapLinks.
        LinkBuilder.on(forget_password).addLinks(getTapLinks()).build();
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

        // Runs on every resume, so the toolbar stays hidden and the drawer stays closed and locked
        // each time this screen returns to the front.
        this.customToolbar();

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
     * Sends nothing unless validation passes and the network is reported as connected. Each failed
     * check returns after showing its own error or toast.
     */
    public void onLoginClicked(View view) {
        if (!validation())
            return;

        if (mMainActivity.isNetworkConnected() == false) {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
            return;
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", email.getText().toString());
            jsonBody.put("password", password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // show loading
        mMainActivity.showLoading();
        // The loading indicator shown above is hidden on the failure, non-200 and JSON-error
        // paths. The success path does not hide it here and continues into getOptionConfig.
        String json = jsonBody.toString();
        MLog.log(1, TAG + " login request sent");

        String myURL = "https://api.crm-backend.example/api/login";
        // onResponse reads the body first and then moves all parsing and view access into
        // runOnUiThread.
        OkHttpHelper.doPost(myURL, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainActivity.hideLoading();
                mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success. Any other code, for example 401, goes to the
                // else branch, which passes the raw body to APIError.
                if (response.code() == 200) {
                    // The body is read into a final string once, because the Runnable below needs
                    // the text and a response body can only be consumed once.
                    final String myResponse = response.body().string();
                    MLog.log(1, TAG + " login response received");

                    // success
                    mMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject(myResponse);

                                // Gson maps the same JSON text into Account, while obj stays
                                // available for reading the permissions keys by hand.
                                Account account = new Gson().fromJson(obj.toString(), Account.class);

                                // Permissions are parsed only for role "staff", matched ignoring
                                // case, so "Staff" also qualifies. Only the key names are kept:
                                // {"leads":..,"tasks":..} gives ["leads","tasks"]. A missing
                                // "permissions" object throws JSONException, which the catch below
                                // handles.
                                if (account != null && account.getRole().equalsIgnoreCase("staff")) {
                                    Iterator<String> iter = obj.getJSONObject("permissions").keys();
                                    List<String> permissionNames = new ArrayList<String>();
                                    while (iter.hasNext()) {
                                        permissionNames.add(iter.next());
                                    }
                                    account.parsePermissions(permissionNames);
                                }

                                // set current account
                                AppManager.setCurrentAccount(account);

                                // user id
                                AppManager.setPrefUserId("" + account.getUser().getId());
                                // The user id was stored just above as a string built by
                                // concatenation, so id 42 becomes "42". The phone number from the
                                // same user object is stored next to it.
                                AppManager.setPrefPhoneNumber(account.getUser().getPhone_number());

                                // token
                                AppManager.setPrefToken(account.getToken());

                                // remember login
                                if (remember.isChecked() == true) {
                                    // The checkbox and fields are read when the response arrives,
                                    // not when login was tapped. Unchecking clears the saved email
                                    // and password to empty strings, so the next onViewCreated
                                    // leaves the form empty.
                                    AppManager.setPrefRememberLogin(true);
                                    AppManager.setPrefEmail(email.getText().toString());
                                    AppManager.setPrefPassword(password.getText().toString());
                                } else {
                                    AppManager.setPrefRememberLogin(false);
                                    AppManager.setPrefEmail("");
                                    AppManager.setPrefPassword("");
                                }

                                // get config
                                mMainActivity.getOptionConfig();
                            } catch (JSONException e) {
                                // A parse failure hides the loading indicator and shows the
                                // generic connection-failed toast.
                                e.printStackTrace();
                                mMainActivity.hideLoading();
                                mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                            }
                        }
                    });
                } else {
                    // Loading is hidden before the error body is read and passed to APIError.
                    mMainActivity.hideLoading();
                    String errStr = response.body().string();
                    mMainActivity.APIError(errStr);
                }
            }
        });
    }

    /**
     * Hides the toolbar and locks the closed drawer, so the drawer cannot be opened from the login
     * screen.
     */
    private void customToolbar() {

        mMainActivity.getToolbar().setVisibility(View.GONE);
        mMainActivity.getDrawer().closeDrawer();
        mMainActivity.setDrawerLocked(true);
    }

    /**
     * Clears old errors, then checks in order: empty email, email format, empty password. It
     * returns at the first failure, so with both fields empty only the email error shows.
     */
    private boolean validation() {
        input_email.setError(null);
        input_pass.setError(null);
        // email
        email.requestFocus();
        // Focus moves to email before any check, so a password failure later moves it to the
        // password field instead.
        if (email.getText().toString().isEmpty()) {
            email.requestFocus();
            input_email.setError(mMainActivity.getResources().getString(R.string.please_enter_your_email));
            return false;
        } else if (!CommonUtils.isEmailValid(email.getText().toString())) {
            input_email.setError(mMainActivity.getResources().getString(R.string.please_enter_valid_email));
            return false;
        }


        // password
        if (password.getText().toString().isEmpty()) {
            password.requestFocus();
            input_pass.setError(mMainActivity.getResources().getString(R.string.please_enter_your_password));
            return false;
        }

        return true;
    }

    /**
     * Navigates by pushing a new RegisterFragment built with the same activity.
     */
    public void onRegisterClicked(View view) {

        mMainActivity.push(new RegisterFragment(mMainActivity));
    }

    /**
     * Builds one underlined link with separate normal and tapped colors. Tapping it opens
     * ForgotPasswordDialogFragment.
     */
    private List<Link> getTapLinks() {
        List<Link> links = new ArrayList<>();

        Link forget_link = new Link(getString(R.string.forget_password));
        forget_link.setTextColor(Color.parseColor("#000000"));
        forget_link.setTextColorOfHighlightedLink(Color.parseColor("#38005a"));
        forget_link.setUnderlined(true);

        forget_link.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {

                FragmentManager fm = mMainActivity.getSupportFragmentManager();
                ForgotPasswordDialogFragment forgotPasswordDialogFragment = ForgotPasswordDialogFragment.newInstance(mMainActivity);

                // The listener's body is empty, so the username and email the dialog returns are
                // not used here.
                forgotPasswordDialogFragment.setForgotPasswordDlgListener(new ForgotPasswordDialogFragment.ForgotPasswordDlgListener() {
                    @Override
                    public void onFinishEditDialog(String username, String email) {

                    }
                });

                // The tag names the dialog within the activity's support FragmentManager.
                forgotPasswordDialogFragment.show(fm, "fragment_forgot_password");
            }
        });

        links.add(forget_link);
        return links;
    }


}
