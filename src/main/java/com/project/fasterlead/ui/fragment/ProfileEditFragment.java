/*
 * Lets the signed-in user edit their name, email, phone number, an optional new password and an
 * avatar, then posts the changes to the server as JSON. onViewCreated fills the form from
 * AppManager's current account. The avatar button starts a pick-then-crop flow whose results come
 * back through onActivityResult, where handleCrop decodes the cropped file into the bitmap field
 * and sets isChangeAvatar. The update button runs validation and then updateProfile, which reads
 * bitmap only while isChangeAvatar is set, so the crop must finish before submitting for a new
 * avatar to be sent.
 */
package com.project.fasterlead.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Base64;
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
import com.project.fasterlead.utils.CommonUtils;
import com.project.fasterlead.utils.MLog;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditFragment extends BaseFragment {

    private static final String TAG = ProfileEditFragment.class.getSimpleName();

    //===========================================================================
    // CONSTANTS
    //===========================================================================
    private String selectedImagePath = "";
    private final int PICK_IMAGE = 1;
    private final int CAPTURE_IMAGE = 2;

    //===========================================================================
    // GLOBAL
    //===========================================================================
    private MainActivity mMainActivity;

    //===========================================================================
    // UI ELEMENTS
    //===========================================================================
    @BindView(R.id.iv_avatar)
    CircleImageView iv_avatar;
    /**
     * Holds the downsampled avatar written by decodeFile. encodeBase64 reads it when updateProfile
     * sends a changed avatar.
     */
    Bitmap bitmap;
    private String imgPath;

    @BindView(R.id.input_first_name)
    TextInputLayout input_first_name;
    @BindView(R.id.first_name)
    EditText first_name;

    @BindView(R.id.input_last_name)
    TextInputLayout input_last_name;
    @BindView(R.id.last_name)
    EditText last_name;

    @BindView(R.id.input_email)
    TextInputLayout input_email;
    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.input_phone_number)
    TextInputLayout input_phone_number;
    @BindView(R.id.phone_number)
    EditText phone_number;

    @BindView(R.id.input_password)
    TextInputLayout input_password;
    @BindView(R.id.password)
    EditText password;

    @BindView(R.id.input_password_confirm)
    TextInputLayout input_password_confirm;
    @BindView(R.id.password_confirm)
    EditText password_confirm;

    @BindView(R.id.cb_change_password)
    AppCompatCheckBox cb_change_password;

    //===========================================================================
    // CLASSES, INTERFACES
    //===========================================================================

    public interface ProfileEditFragmentListener{
        void onPhoneNumber();
    }

    //===========================================================================
    // CONSTRUCTORS, LOADERS
    //===========================================================================

    public ProfileEditFragment(MainActivity mainActivity){
        // Lets ProfileFragment hand over the activity when it creates this screen. onAttach later
        // reassigns the field from the context the fragment is attached to.
        mMainActivity = mainActivity;
    }

    /**
     * Needed so the framework can recreate the fragment. In that case mMainActivity is set only by
     * onAttach.
     */
    public ProfileEditFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than MainActivity makes this cast throw ClassCastException. Toasts,
        // loading indicators, resources and the toolbar all go through this reference.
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
        return inflater.inflate(R.layout.fragment_profile_edit_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set values
        if(AppManager.getCurrentAccount() != null) {
            // The form is prefilled from the cached account, not from a network call. With no
            // current account the fields keep whatever the layout gives them.
            email.setText(AppManager.getCurrentAccount().getUser().getEmail());
            first_name.setText(AppManager.getCurrentAccount().getUser().getFirst_name());
            last_name.setText(AppManager.getCurrentAccount().getUser().getLast_name());
            phone_number.setText(AppManager.getCurrentAccount().getUser().getPhone_number());
            // TextUtils.isEmpty treats both null and "" as empty, so either one loads the bundled
            // default drawable instead of a URL.
            if (!TextUtils.isEmpty(AppManager.getCurrentAccount().getUser().getAvatar()))
                Picasso.get().load(AppManager.getCurrentAccount().getUser().getAvatar()).into(iv_avatar);
            else
                Picasso.get().load(R.drawable.user_defualt).into(iv_avatar);
        }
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
        // The toolbar is rebuilt on every resume, so coming back to this screen replaces whatever
        // another fragment put into the activity's toolbar container.
        customToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancelled pick or crop is ignored. A successful pick starts the crop, and a successful
        // crop goes to handleCrop, so the two requests run one after the other.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
                // Step one: the picked image's Uri is handed to the cropper.
                beginCrop(result.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                // Step two: the cropped file is ready to be shown and decoded.
                handleCrop(resultCode, result);
            }
        }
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

    @OnClick(R.id.bt_edit_avatar)
    public void onChangeAvatarClicked(View view) {
        // Passing this fragment as the result target makes onActivityResult here receive
        // Crop.REQUEST_PICK.
        Crop.pickImage(mMainActivity.getApplicationContext(), ProfileEditFragment.this);
    }

    @OnClick(R.id.cb_change_password)
    public void onChangePasswordClicked(View view) {
        // GONE rather than INVISIBLE takes the password rows out of the layout. validation and
        // updateProfile test the same checkbox, so hidden fields are neither checked nor sent.
        if(cb_change_password.isChecked()) {
            input_password.setVisibility(View.VISIBLE);
            input_password_confirm.setVisibility(View.VISIBLE);
        }else {
            input_password.setVisibility(View.GONE);
            input_password_confirm.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bt_update_profile)
    public void onUpdateProfileClicked(View view) {
        // check validate
        if(validation()) {
            // The request is built and posted only after every field passes validation.
            updateProfile();
        }
    }

    //===========================================================================
    // PRIVATE METHOD
    //===========================================================================

    private void customToolbar() {
        if (mMainActivity != null) {
            // Inflated against the toolbar container so it gets the right layout params, but not
            // attached yet. It is added below, after the old content is removed.
            View mCustomView = LayoutInflater.from(mMainActivity).inflate(R.layout.custom_toolbar_back, mMainActivity.getLlToolbar(), false);
            Button btn_back = mCustomView.findViewById(R.id.toolbar_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.onBackPressed();
                }
            });

            TextView txvTitle = mCustomView.findViewById(R.id.toolbar_title);
            txvTitle.setText(mMainActivity.getResources().getString(R.string.edit_profile));

            // Clearing first leaves exactly one custom toolbar in the container, since each resume
            // inflates a new one.
            if (mMainActivity.getLlToolbar().getChildCount() > 0)
                mMainActivity.getLlToolbar().removeAllViews();

            mMainActivity.getToolbar().setVisibility(View.VISIBLE);
            mMainActivity.getLlToolbar().addView(mCustomView);

            // Unlocks the navigation drawer while this screen is shown.
            mMainActivity.setDrawerLocked(false);
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same file, "cropped", in the cache directory, so each crop
        // overwrites the previous result.
        Uri destination = Uri.fromFile(new File(mMainActivity.getCacheDir(), "cropped"));
        Crop.of(source, destination)
                .asSquare()
                .start(mMainActivity.getApplicationContext(), ProfileEditFragment.this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // Clearing the drawable resets the stored Uri. Without that, setImageURI would skip
            // reloading, because the output Uri is the same file on every crop.
            iv_avatar.setImageDrawable(null);
            Uri imageUri = Crop.getOutput(result);
            iv_avatar.setImageURI(imageUri);
            final String pathFile = imageUri.getPath();
            // Decoding is queued on the UI thread. isChangeAvatar is set only when the output has
            // a non-empty path, and that flag is what tells updateProfile to include the avatar.
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(pathFile)) {
                        decodeFile(pathFile);
                        isChangeAvatar = true;
                    }
                }
            });
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the cropper's error message as a toast.
            mMainActivity.showToast(Crop.getError(result).getMessage());
        }
    }

    /**
     * Stays false until a crop succeeds. While it is false, updateProfile sends the avatar key as
     * an empty string.
     */
    boolean isChangeAvatar = false;

    /**
     * Compresses the bitmap to JPEG at quality 80, then Base64-encodes it with DEFAULT flags,
     * which insert line breaks every 76 characters. The resulting string becomes the avatar JSON
     * value.
     */
    private String encodeBase64() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Clears every earlier error, then checks the fields from top to bottom and returns at the
     * first failure, so only one message shows at a time. For example, an empty last name together
     * with a bad email reports only the last name.
     */
    private boolean validation() {
        input_first_name.setError(null);
        input_last_name.setError(null);
        input_email.setError(null);
        input_phone_number.setError(null);
        input_password.setError(null);
        input_password_confirm.setError(null);
        if(first_name.getText().toString().isEmpty()) {
            first_name.requestFocus();
            input_first_name.setError(mMainActivity.getResources().getString(R.string.please_enter_first_name));
            return false;
        }
        if(last_name.getText().toString().isEmpty()) {
            last_name.requestFocus();
            input_last_name.setError(mMainActivity.getResources().getString(R.string.please_enter_last_name));
            return false;
        }
        if(email.getText().toString().isEmpty()) {
            email.requestFocus();
            input_email.setError(mMainActivity.getResources().getString(R.string.please_enter_your_email));
            return false;
        }
        // The email format rule comes from CommonUtils.isEmailValid. Only the empty-field checks
        // move focus; this format check does not.
        if(!CommonUtils.isEmailValid(email.getText().toString())) {
            input_email.setError(mMainActivity.getResources().getString(R.string.please_enter_valid_email));
            return false;
        }
        if(phone_number.getText().toString().isEmpty()) {
            phone_number.requestFocus();
            input_phone_number.setError(mMainActivity.getResources().getString(R.string.please_enter_your_phone_number));
            return false;
        }
        if(!CommonUtils.isMobileValid(phone_number.getText().toString())) {
            input_phone_number.setError(mMainActivity.getResources().getString(R.string.please_enter_valid_phone_number));
            return false;
        }
        // Password rules apply only while the change-password box is checked, which matches the
        // visibility toggle.
        if(cb_change_password.isChecked()) {
            if(password.getText().toString().isEmpty()) {
                password.requestFocus();
                input_password.setError(mMainActivity.getResources().getString(R.string.please_enter_your_password));
                return false;
            }
            if(password_confirm.getText().toString().isEmpty()) {
                password_confirm.requestFocus();
                input_password_confirm.setError(mMainActivity.getResources().getString(R.string.please_enter_your_password_confirm));
                return false;
            }
            // Uses an exact, case-sensitive comparison, so "abc" and "ABC" are reported as not
            // matching.
            if (!password_confirm.getText().toString().equals(password.getText().toString())) {
                password_confirm.requestFocus();
                input_password_confirm.setError(mMainActivity.getResources().getString(R.string.password_not_matching));
                return false;
            }
        }
        return true;
    }

    /**
     * With no network this only shows a toast and sends nothing. Otherwise it builds the JSON body
     * on the calling thread and posts it.
     */
    private void updateProfile() {
        if(mMainActivity.isNetworkConnected()) {
            JSONObject profileRequest = new JSONObject();
            try {
                profileRequest.put("first_name", this.first_name.getText().toString());
                profileRequest.put("last_name", this.last_name.getText().toString());
                profileRequest.put("phone_number", this.phone_number.getText().toString());
                profileRequest.put("email", this.email.getText().toString());
                // The password key is always present in the request. It carries an empty string
                // when the box is unchecked.
                if(cb_change_password.isChecked())
                    profileRequest.put("password", this.password.getText().toString());
                else
                    profileRequest.put("password", "");
                if(isChangeAvatar) {
                    profileRequest.put("avatar", encodeBase64());
                } else {
                    profileRequest.put("avatar", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // If any put fails, returning here skips the request entirely, and no loading
                // indicator is shown.
                return;
            }

            // Both callback paths hide this indicator again.
            mMainActivity.showLoading();
            String json = profileRequest.toString();
            // The current account's token is put in the query string. getCurrentAccount() is
            // dereferenced here without a null check, so a signed-in account is a precondition.
            OkHttpHelper.doPost("https://api.sample-backend.example/api/edit_profile?token=" + AppManager.getCurrentAccount().getToken(), json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    // Only HTTP 200 counts as a server answer to parse. The body can be read only
                    // once, so it is saved to myResponse before parsing on the UI thread.
                    if (response.code() == 200) {
                        final String myResponse = response.body().string();
                        MLog.log(1, TAG + " myResponse:" + myResponse);

                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(myResponse);
                                    // Success depends on the presence of a "success" key, not its
                                    // value. An "error" key supplies the toast text, and any other
                                    // reply gets the generic failure message.
                                    if (jsonObject.has("success")) {
                                        mMainActivity.showToast(R.string.update_profile_success);
                                        // The saved password is replaced only when login
                                        // remembering is on, so it matches the password just
                                        // changed.
                                        if(cb_change_password.isChecked() && AppManager.getPrefRememberLogin())
                                            AppManager.setPrefPassword(password.getText().toString());
                                        // Goes back to the previous screen. If that screen is
                                        // ProfileFragment, its onResume reloads the profile from
                                        // the server.
                                        mMainActivity.onBackPressed();
                                    } else if(jsonObject.has("error")) {
                                        mMainActivity.showToast(jsonObject.getString("error"));
                                    } else {
                                        mMainActivity.showToast(R.string.update_profile_failed);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    } else {
                        // Non-200 bodies are passed as-is to MainActivity.APIError.
                        final String errorMessage = response.body().string();
                        mMainActivity.APIError(errorMessage);
                    }
                }
            });
        } else {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with a
     * power-of-two sample size. For example, a 2000x1500 crop becomes 1000x750 (scale 2) and then
     * 500x375 (scale 4), and stops there because both sides are under 720. Because the test is >=,
     * an image exactly 720 wide is still halved.
     */
    public void decodeFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
        // pixels. For an unreadable file both are -1, the loop below does not run, and scale stays
        // 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        final int IMAGE_MAX_SIZE = 720;
        int scale = 1;
        while (imageWidth >= IMAGE_MAX_SIZE || imageHeight >= IMAGE_MAX_SIZE) {
            imageWidth /= 2;
            imageHeight /= 2;
            scale *= 2;
        }

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // The doubling loop keeps the sample size a power of two, which BitmapFactory applies
        // directly.
        options2.inSampleSize = scale;

        // Replaces any earlier bitmap. BitmapFactory.decodeFile returns null when the file cannot
        // be decoded.
        bitmap = BitmapFactory.decodeFile(filePath, options2);
    }

}
