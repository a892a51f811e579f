/*
 * Shows a form for creating a lead from a full name, phone, email and a product chosen in a
 * spinner, and posts it to the server. On every resume it redraws the activity toolbar and reloads
 * the product list, whose order fixes the spinner positions. onCreateClicked runs validation and,
 * only when it passes, createNewLead, which finds the chosen product by that same position.
 * Network replies arrive on OkHttp's callback thread, where the body is read. Parsing, the spinner
 * update and result handling are handed to the UI thread with runOnUiThread, and outcomes reach
 * the user as MainActivity toasts.
 */
package com.project.fasterlead.ui.fragment.lead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.fasterlead.R;
import com.project.fasterlead.models.Product;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.fragment.base.BaseFragment;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.CommonUtils;
import com.project.fasterlead.utils.MLog;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLeadFragment extends BaseFragment {
    private static final String TAG = "NewLeadFragment";

    @BindView(R.id.input_full_name)
    TextInputLayout input_full_name;
    @BindView(R.id.full_name)
    EditText full_name;
    @BindView(R.id.input_phone_number)
    TextInputLayout input_phone_number;
    @BindView(R.id.phone_number)
    EditText phone_number;
    @BindView(R.id.input_email)
    TextInputLayout input_email;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.sp_select_project)
    MaterialSpinner sp_select_project;

    /**
     * Optional name given through the two-argument constructor. When it is non-empty, it prefills
     * full_name once the views exist.
     */
    private String mName = null;
    /**
     * Products in the order the spinner shows them, so a spinner position is also an index into
     * this list. The whole list is replaced on each successful load.
     */
    private List<Product> productList = new ArrayList<>();
    /**
     * Host activity, used for the toolbar, loading indicator, toasts and network checks. onAttach
     * overwrites whatever the constructor stored.
     */
    private MainActivity mMainActivity;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public NewLeadFragment(MainActivity mMainActivity, String mName) {
        this.mMainActivity = mMainActivity;
        this.mName = mName;
    }

    /**
     * The system re-creates the fragment through this constructor. mName is then null, so nothing
     * is prefilled.
     */
    public NewLeadFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity, because the rest of the
        // class relies on its helpers.
        mMainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_lead, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a non-empty name is written, so a null or empty mName leaves the field's current
        // text alone.
        if (!TextUtils.isEmpty(mName)) {
            full_name.setText(mName);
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
        // The toolbar and products are rebuilt on each resume. The list is emptied first, so
        // validation rejects any selection until the new list arrives.
        customToolbar();

        productList.clear();
        getProducts();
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

    @OnClick(R.id.btn_create)
    public void onCreateClicked(View view) {
        // createNewLead indexes productList by the spinner position without its own bounds check,
        // so validation must pass first.
        if (validation()) {
            createNewLead();
        }
    }

    // Custom Toolbar
    private void customToolbar() {
        // With no activity, the toolbar work is skipped without any message.
        if (mMainActivity != null) {
            View view = LayoutInflater.from(mMainActivity).inflate(R.layout.custom_toolbar_back, mMainActivity.getLlToolbar(), false);
            Button toolbarBack = view.findViewById(R.id.toolbar_back);
            toolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.onBackPressed();
                }
            });
            TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(mMainActivity.getResources().getString(R.string.create_new_lead));
            // Content from the previous screen is removed before this view is added, so the
            // toolbar holds only this back button and title. The drawer stays locked while the
            // form is shown.
            if (mMainActivity.getLlToolbar().getChildCount() > 0) {
                mMainActivity.getLlToolbar().removeAllViews();
            }
            mMainActivity.getToolbar().setVisibility(View.VISIBLE);
            mMainActivity.getLlToolbar().addView(view);
            mMainActivity.setDrawerLocked(true);
        }
    }

    private void getProducts() {
        // Without a connection, only a toast is shown and productList stays empty, as onResume
        // left it.
        if (mMainActivity.isNetworkConnected()) {
            mMainActivity.showLoading();
            OkHttpHelper.doGet("https://api.crm-service.example/api/user/products?token=" + AppManager.getCurrentAccount().getToken(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    if (response.code() == 200) {
                        // body().string() reads the whole body and can be consumed only once, so
                        // the text is kept in myResponse for the UI-thread step.
                        final String myResponse = response.body().string();
                        MLog.log(1, TAG + " myResponse:" + myResponse);
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final JSONObject jsonObject = new JSONObject(myResponse);
                                    Type listType = new TypeToken<ArrayList<Product>>() {
                                    }.getType();
                                    // The "products" array is parsed by Gson into Product objects.
                                    // A reply without that key throws JSONException and shows the
                                    // failure toast.
                                    List<Product> dataList = new Gson().fromJson(jsonObject.get("products").toString(), listType);
                                    productList.clear();
                                    productList.addAll(dataList);

                                    // Items match productList index for index. For example,
                                    // products A, B and C give items A, B and C, so choosing
                                    // position 1 later posts B's id.
                                    String[] items = new String[productList.size()];
                                    for (int i = 0; i < productList.size(); i++) {
                                        items[i] = productList.get(i).getProduct_name();
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMainActivity, android.R.layout.simple_spinner_item, items);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    sp_select_project.setAdapter(adapter);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }


                            }
                        });
                    } else {
                        // Replies that are not 200 go unparsed to APIError, which decides what the
                        // user sees.
                        final String myResponse = response.body().string();
                        mMainActivity.APIError(myResponse);
                    }
                }
            });
        } else {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    /**
     * Checks the name, then the phone, then the email, then that a loaded product is selected, and
     * stops at the first problem, setting the error on the matching TextInputLayout (a missing
     * product is a toast). Only an empty field gets focus; a phone or email that is filled in but
     * invalid shows its error without moving focus.
     */
    private boolean validation() {
        // Errors from an earlier attempt are cleared first, so only the current problem is shown.
        input_full_name.setError(null);
        input_phone_number.setError(null);
        input_email.setError(null);
        if (full_name.getText().toString().isEmpty()) {
            full_name.requestFocus();
            input_full_name.setError(mMainActivity.getResources().getString(R.string.please_enter_your_full_name));
            return false;
        }
        if (phone_number.getText().toString().isEmpty()) {
            phone_number.requestFocus();
            input_phone_number.setError(mMainActivity.getResources().getString(R.string.please_enter_your_phone_number));
            return false;
        } else if (!CommonUtils.isMobileValid(phone_number.getText().toString())) {
            input_phone_number.setError(mMainActivity.getResources().getString(R.string.please_enter_valid_phone_number));
            return false;
        }
        if (email.getText().toString().isEmpty()) {
            email.requestFocus();
            input_email.setError(mMainActivity.getResources().getString(R.string.please_enter_your_email));
            return false;
        } else if (!CommonUtils.isEmailValid(email.getText().toString())) {
            input_email.setError(mMainActivity.getResources().getString(R.string.please_enter_valid_email));
            return false;
        }
        // With three loaded products, positions 0 to 2 pass. A position of -1 fails, and so does
        // any position while the list is still empty.
        if (sp_select_project.getSelectedItemPosition() < 0 || sp_select_project.getSelectedItemPosition() >= productList.size()) {
            mMainActivity.showToast(R.string.dlg_select_product);
            return false;
        }

        return true;
    }

    private void createNewLead() {
        if (mMainActivity.isNetworkConnected()) {
            // lead_source and tags are sent empty, status is the fixed value 1 and the sales
            // person is the signed-in user. Only the name, phone, email and product come from the
            // form.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("fullname", full_name.getText().toString());
                jsonObject.put("phone", phone_number.getText().toString());
                jsonObject.put("email", email.getText().toString());
                jsonObject.put("lead_source", "");
                jsonObject.put("status", 1);
                jsonObject.put("sales_person_id", AppManager.getCurrentAccount().getUser().getId());
                jsonObject.put("tags", "");
                // The position is in range because validation checked it against this same
                // productList.
                jsonObject.put("product_id", productList.get(sp_select_project.getSelectedItemPosition()).getId());
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns before showLoading, so a JSON build failure leaves no loading indicator
                // on screen.
                return;
            }

            mMainActivity.showLoading();
            final String json = jsonObject.toString();
            Log.i("MyTagGoesHere", json);

            MLog.log(1, TAG + " json:" + json);
            OkHttpHelper.doPost("https://api.crm-service.example/api/user/post_lead?token=" + AppManager.getCurrentAccount().getToken(), json, new Callback() {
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
                        MLog.log(1, TAG + " myResponse:" + myResponse);
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final JSONObject jsonObject = new JSONObject(myResponse);
                                    // Success needs a "success" key whose value equals "success",
                                    // ignoring case; only then is the keyboard hidden and the
                                    // screen popped. Otherwise a server "error" message is shown
                                    // as sent, or else a generic failure toast.
                                    if (jsonObject.has("success") && jsonObject.getString("success").equalsIgnoreCase("success")) {
                                        AppManager.hideKeyboard(mMainActivity);
                                        mMainActivity.showToast(R.string.create_new_lead_success);
                                        mMainActivity.onBackPressed();
                                    } else if (jsonObject.has("error")) {
                                        mMainActivity.showToast(jsonObject.getString("error"));
                                    } else {
                                        mMainActivity.showToast(R.string.create_new_lead_failed);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }


                            }
                        });
                    } else {
                        final String myResponse = response.body().string();
                        mMainActivity.APIError(myResponse);
                    }
                }
            });
        } else {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }

    }
}
