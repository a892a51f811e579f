/*
 * Shows the signed-in user's profile and refreshes it from the server each time the fragment
 * resumes. onResume installs a menu toolbar and calls getProfile, which requests the profile with
 * the account token. getProfile copies the returned user fields and permission keys into
 * AppManager's current account, then fills the form and avatar on the UI thread. The edit button
 * pushes ProfileEditFragment, which prefills from the same cached account, so it shows the values
 * from the last successful refresh here.
 */
package com.project.fasterlead.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.project.fasterlead.R;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.fragment.base.BaseFragment;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.MLog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its view fields are bound through Butter Knife annotations. They are written only inside
 * getProfile's UI-thread runnable.
 */
public class ProfileFragment extends BaseFragment {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    //===========================================================================
    // GLOBAL
    //===========================================================================
    private MainActivity mMainActivity;

    //===========================================================================
    // UI ELEMENTS
    //===========================================================================
    @BindView(R.id.iv_avatar)
    CircleImageView iv_avatar;

    @BindView(R.id.first_name)
    EditText first_name;

    @BindView(R.id.last_name)
    EditText last_name;

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.phone_number)
    EditText phone_number;

    //===========================================================================
    // CONSTRUCTORS, LOADERS
    //===========================================================================

    public ProfileFragment(MainActivity mainActivity){
        // Used when the activity builds this screen directly. onAttach reassigns the field later.
        mMainActivity = mainActivity;
    }

    /**
     * The constructor the framework uses on recreation. The activity reference then comes only
     * from onAttach.
     */
    public ProfileFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosting this fragment in any activity other than MainActivity makes the cast throw.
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

    //===========================================================================
    // LIFE CYCLE - OVERRIDDEN METHODS
    //===========================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        // Runs on every resume, including the return from ProfileEditFragment, so edits saved
        // there appear after going back.
        customToolbar();
        getProfile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //===========================================================================
    // UI EVENTS - ON CLICK HANDLERS
    //===========================================================================

    @OnClick(R.id.bt_change_profile)
    public void onChangeProfileClicked(View view) {
        // Hands the activity to the edit screen, which then reads the account fields cached by
        // getProfile.
        mMainActivity.push(new ProfileEditFragment(mMainActivity));
    }

    //===========================================================================
    // PRIVATE METHOD
    //===========================================================================

    private void customToolbar() {
        if (mMainActivity != null) {
            // Inflates the menu-button variant of the toolbar, using the same replace-then-add
            // sequence as the edit screen.
            View mCustomView = LayoutInflater.from(mMainActivity).inflate(R.layout.custom_toolbar_menu, mMainActivity.getLlToolbar(), false);
            Button btn_menu = mCustomView.findViewById(R.id.toolbar_menu);
            btn_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the drawer open or closed. If there is no drawer, the button does
                    // nothing.
                    if (mMainActivity.getDrawer() != null) {
                        if (mMainActivity.getDrawer().isDrawerOpen()) {
                            mMainActivity.getDrawer().closeDrawer();
                        } else {
                            mMainActivity.getDrawer().openDrawer();
                        }
                    }
                }
            });
            TextView txvTitle = mCustomView.findViewById(R.id.toolbar_title);
            txvTitle.setText(mMainActivity.getResources().getString(R.string.nav_profile));

            // Removing the old content first leaves exactly one custom toolbar after each resume.
            if (mMainActivity.getLlToolbar().getChildCount() > 0)
                mMainActivity.getLlToolbar().removeAllViews();

            mMainActivity.getToolbar().setVisibility(View.VISIBLE);
            mMainActivity.getLlToolbar().addView(mCustomView);

            // Unlocks the navigation drawer so it can be opened from this screen.
            mMainActivity.setDrawerLocked(false);
        }
    }

    private void getProfile() {
        // With no network this only shows a toast. Otherwise the loading indicator stays up until
        // either callback hides it.
        if(mMainActivity.isNetworkConnected()) {
            mMainActivity.showLoading();
            // getCurrentAccount() is dereferenced without a null check, so a signed-in account is
            // a precondition for resuming this screen.
            OkHttpHelper.doGet("https://api.sample-backend.example/api/profile?token=" + AppManager.getCurrentAccount().getToken(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    // Only HTTP 200 is parsed. The body can be read once, so it is captured before
                    // switching to the UI thread.
                    if (response.code() == 200) {
                        final String myResponse = response.body().string();
                        MLog.log(1, TAG + " myResponse:" + myResponse);

                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject jsonObject = new JSONObject(myResponse);
                                    // The fields sit under the "user" object. A missing key throws
                                    // JSONException, which shows the connection-failure toast. For
                                    // example, if "phone_number" is absent, email and both names
                                    // are already stored on the account but the form is not
                                    // refreshed.
                                    jsonObject = jsonObject.getJSONObject("user");
                                    // Only the keys of "permissions" are used and its values are
                                    // ignored; {"a":true,"b":false} yields the list [a, b].
                                    if(jsonObject.has("permissions")) {
                                        JSONObject jsonPermissions = jsonObject.getJSONObject("permissions");
                                        Iterator<String> keys = jsonPermissions.keys();

                                        List<String> permissions = new ArrayList<>();
                                        while(keys.hasNext()) {
                                            permissions.add(keys.next());
                                        }
                                        // The collected key list is handed to the account's
                                        // parsePermissions.
                                        AppManager.getCurrentAccount().parsePermissions(permissions);
                                    }
                                    // The account is updated before the views, so
                                    // ProfileEditFragment, which prefills from the account, sees
                                    // the fresh values.
                                    AppManager.getCurrentAccount().getUser().setEmail(jsonObject.getString("email"));
                                    AppManager.getCurrentAccount().getUser().setFirst_name(jsonObject.getString("first_name"));
                                    AppManager.getCurrentAccount().getUser().setLast_name(jsonObject.getString("last_name"));
                                    AppManager.getCurrentAccount().getUser().setPhone_number(jsonObject.getString("phone_number"));
                                    AppManager.getCurrentAccount().getUser().setAvatar(jsonObject.getString("avatar"));
                                    AppManager.getCurrentAccount().getUser().setFull_name(jsonObject.getString("full_name"));

                                    email.setText(AppManager.getCurrentAccount().getUser().getEmail());
                                    first_name.setText(AppManager.getCurrentAccount().getUser().getFirst_name());
                                    last_name.setText(AppManager.getCurrentAccount().getUser().getLast_name());
                                    phone_number.setText(AppManager.getCurrentAccount().getUser().getPhone_number());
                                    // A null or empty avatar URL falls back to the bundled default
                                    // drawable.
                                    if (!TextUtils.isEmpty(AppManager.getCurrentAccount().getUser().getAvatar()))
                                        Picasso.get().load(AppManager.getCurrentAccount().getUser().getAvatar()).into(iv_avatar);
                                    else
                                        Picasso.get().load(R.drawable.user_defualt).into(iv_avatar);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    } else {
                        // Any non-200 body is passed to MainActivity.APIError without parsing.
                        final String errorMessage = response.body().string();
                        mMainActivity.APIError(errorMessage);
                    }
                }
            });
        } else {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

}
