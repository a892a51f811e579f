/*
 * Shows one lead's details in a form, lets the user change the text fields, picks salesperson,
 * source, status, product, follow-up time and tag through dialogs, and posts the form as JSON to
 * the edit_lead endpoint. The view fields are assigned by the binding class from the inflated
 * layout. onViewCreated sets each pick field to open its dialog, and onResume rebuilds the back
 * toolbar and fills the form once from mLead. The bound update button runs validation and then
 * editLead. The ids a user picks are kept in sales_person_id, status_id and product_id and are
 * sent next to the shown text. A 200 reply is parsed on the UI thread, and success shows a toast
 * and goes back.
 */
package com.project.fasterlead.ui.fragment.lead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.models.CallStatus;
import com.project.fasterlead.models.Lead;
import com.project.fasterlead.models.OptionConfig;
import com.project.fasterlead.models.Product;
import com.project.fasterlead.models.Salesperson;
import com.project.fasterlead.models.Tag;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.dialog.ListSourceDialogFragment;
import com.project.fasterlead.ui.dialog.ListStatusDialogFragment;
import com.project.fasterlead.ui.dialog.ProductDialogFragment;
import com.project.fasterlead.ui.dialog.SalespersonDialogFragment;
import com.project.fasterlead.ui.dialog.SetFollowUpDialogFragment;
import com.project.fasterlead.ui.dialog.TagDialogFragment;
import com.project.fasterlead.ui.fragment.base.BaseFragment;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.CommonUtils;
import com.project.fasterlead.utils.MLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a MainActivity, because onAttach casts its context. mLead is set only by the
 * two-argument constructor, and onResume, editLead and two dialogs read it.
 */
public class EditLeadFragment extends BaseFragment {

    /**
     * The view fields are package-private so EditLeadFragment_ViewBinding can assign them. Its
     * unbind sets them back to null.
     */
    TextInputLayout input_name;
    EditText name;

    TextInputLayout input_title;
    EditText title;

    TextInputLayout input_phone_number;
    EditText phone_number;

    TextInputLayout input_email;
    EditText email;

    /**
     * The sales_person, lead_source, lead_status, next_follow_up, tag and product_name fields get
     * their text from dialog listeners when a choice is made.
     */
    EditText sales_person;

    EditText lead_source;

    EditText lead_status;

    TextInputLayout input_tag;
    EditText tag;

    EditText next_follow_up;

    EditText product_name;

    private MainActivity mMainActivity;

    private Lead mLead;

    /**
     * Each id is written only by its dialog listener. status_id and product_id are never read from
     * mLead, so each holds the long default 0 until a choice is made.
     */
    private long sales_person_id;
    private long status_id;
    private  long product_id;

    /**
     * Set once the form is filled from mLead, so a later resume keeps what was typed.
     */
    private boolean mFilled;

    private static final String TAG = "EditLeadFragment";

    /**
     * onAttach runs after this and replaces mMainActivity with the attached context, so the stored
     * activity only matters before attach.
     */
    public EditLeadFragment(MainActivity mainActivity, Lead lead) {
        this.mMainActivity = mainActivity;
        this.mLead = lead;
    }

    public EditLeadFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MainActivity.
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
        return inflater.inflate(R.layout.fragment_lead_edit, container, false);
    }

    /**
     * Called through the binding's debounced click on btn_update. When validation fails, nothing
     * is sent and the failing field shows its error.
     */
    public void onUpdateClicked(View view) {
        if(validation()) {
            editLead();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts at 0, which the update reads as "keep the lead's own salesperson", until one is
        // picked.
        sales_person_id = 0;

        // Each tap on a pick field opens a dialog, and that dialog's listener writes the chosen
        // value back into this form.
        sales_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSalesPerson();
            }
        });

        lead_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeadSource();
            }
        });

        lead_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeadStatus();
            }
        });

        product_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductName();
            }
        });

        next_follow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetFollowUpDlg();
            }
        });

        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.log(1, TAG + " tag");
                showTag();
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

    /**
     * The form is filled from mLead on the first resume only, so later resumes keep the typed
     * text and the picked ids together.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, before the fill check, so the back toolbar is restored even when
        // the form is not filled again.
        customToolbar();
        if (mFilled) return;
        mFilled = true;
        name.setText(mLead.getOpportunity());
        title.setText(mLead.getTitle());
        phone_number.setText(mLead.getPhone());
        email.setText(mLead.getEmail());
        sales_person.setText(mLead.getSales_person());
        lead_source.setText(mLead.getSource());
        product_name.setText(mLead.getProduct());
        next_follow_up.setText(mLead.getNext_follow_up());
        // The stored status is shown through AppManager.getCallStatus. status_id is not set from
        // it.
        lead_status.setText(AppManager.getCallStatus(mLead.getStatus()));
        tag.setText(mLead.getTags());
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

    private void customToolbar() {
        if(mMainActivity != null) {
            // attachToRoot is false so the new view can be added only after the toolbar container
            // has been cleared.
            View view = LayoutInflater.from(mMainActivity).inflate(R.layout.custom_toolbar_back, mMainActivity.getLlToolbar(), false);
            Button toolbar_back = view.findViewById(R.id.toolbar_back);
            toolbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMainActivity.onBackPressed();
                }
            });

            TextView toolbar_title = view.findViewById(R.id.toolbar_title);
            toolbar_title.setText(mMainActivity.getResources().getString(R.string.edit_lead));

            // Clears the previous toolbar content, so each resume leaves a single custom toolbar.
            if(mMainActivity.getLlToolbar().getChildCount() > 0) {
                mMainActivity.getLlToolbar().removeAllViews();
            }

            mMainActivity.getToolbar().setVisibility(View.VISIBLE);
            mMainActivity.getLlToolbar().addView(view);

            // The drawer stays locked while this screen shows, so the back button is the way out.
            mMainActivity.setDrawerLocked(true);
        }
    }

    //================== showTag ======================
    private void showTag() {
        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        TagDialogFragment setTagDialog = TagDialogFragment.newInstance(mMainActivity);
        setTagDialog.setListener(new TagDialogFragment.TagListener() {
            @Override
            public void onSelectTag(Tag tag) {
                // setText replaces the field's text with the one chosen title rather than adding
                // to it.
                EditLeadFragment.this.tag.setText(tag.getTitle());
            }
        });
        setTagDialog.show(fm, "fragment_tag");
    }

    //=========== show follow up =====================
    private void showSetFollowUpDlg() {
        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        // The dialog is seeded with the follow-up stored on mLead, not with the text currently in
        // the field.
        SetFollowUpDialogFragment setFollowUpDialog = SetFollowUpDialogFragment.newInstance(mMainActivity, mLead.getNext_follow_up());
        setFollowUpDialog.setListener(new SetFollowUpDialogFragment.SetFollowUpListener() {
            @Override
            public void onNextTime(String time) {
                next_follow_up.setText(time);
            }
        });
        setFollowUpDialog.show(fm, "dlg_set_follow_up");
    }

    //============ validation lead ================
    private boolean validation() {
        // Earlier errors are cleared first, and each check returns on failure, so only the first
        // failing field shows an error. The checks run in this order: name, then phone, then
        // email.
        input_name.setError(null);
        input_phone_number.setError(null);
        input_email.setError(null);
        if(name.getText().toString().isEmpty()) {
            name.requestFocus();
            input_name.setError(mMainActivity.getResources().getString(R.string.please_enter_name));
            return false;
        }

        // Phone is required and must also pass CommonUtils.isMobileValid. Title is not checked.
        if(phone_number.getText().toString().isEmpty()) {
            phone_number.requestFocus();
            input_phone_number.setError(mMainActivity.getResources().getString(R.string.please_enter_your_phone_number));
            return false;
        } else if(CommonUtils.isMobileValid(phone_number.getText().toString()) == false) {
            input_phone_number.setError(mMainActivity.getResources().getString(R.string.please_enter_valid_phone_number));
            return false;
        }

        // Email is optional: an empty field passes, and only non-empty text is checked with
        // isEmailValid.
        if(email.getText().toString().isEmpty() == false) {
            if(CommonUtils.isEmailValid(email.getText().toString()) == false) {
                input_email.setError(mMainActivity.getResources().getString(R.string.please_enter_valid_email));
                return false;
            }
        }

        return true;
    }

    //============= edit lead ======================
    private void editLead() {
        // When offline, no request is built and only a toast is shown.
        if (mMainActivity.isNetworkConnected()) {
            JSONObject params = new JSONObject();
            try {
                params.put("lead_id", mLead.getId());
                params.put("fullname", name.getText().toString());
                params.put("title", title.getText().toString());
                params.put("phone", phone_number.getText().toString());
                params.put("email", email.getText().toString());
                // An empty tag, source, follow-up or product field is sent as an empty string, so
                // the key is always present in the request.
                if(tag.getText().toString().isEmpty()){
                    params.put("tags", "");
                }else {
                    params.put("tags", tag.getText().toString());
                }
                // Sent as a number: 0 until a salesperson is chosen in the dialog, otherwise the
                // chosen salesperson's id.
                params.put("sales_person_id", sales_person_id);
                if(lead_source.getText().toString().isEmpty()) {
                    params.put("source", "");
                } else {
                    params.put("source", lead_source.getText().toString());
                }

                if(next_follow_up.getText().toString().isEmpty()) {
                    params.put("next_follow_up", "");
                } else {
                    params.put("next_follow_up", next_follow_up.getText().toString());
                }

                if(product_name.getText().toString().isEmpty()) {
                    params.put("product_name", "");
                } else {
                    params.put("product_name", product_name.getText().toString());
                }

                // Sent together with product_name. It stays 0 until a product is chosen, even when
                // the name came from mLead.
                params.put("product_id", product_id);

                // The request key is "status", and its value is status_id.
                params.put("status", status_id);

            } catch (JSONException e1) {
                // Returns before showLoading, so a JSON build failure leaves no loading indicator
                // on screen.
                e1.printStackTrace();
                return;
            }

            // Every path after this hides the indicator: onFailure does, and onResponse calls
            // hideLoading before checking the status code.
            mMainActivity.showLoading();

            // The current account's token is passed as a query parameter, and the form data goes
            // in the JSON body.
            String url = "https://api.sales-backend.example/api/user/edit_lead?token=" + AppManager.getCurrentAccount().getToken();

            OkHttpHelper.doPost(url, params.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainActivity.hideLoading();
                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mMainActivity.hideLoading();
                    if (response.code() == 200) {
                        // The body is read into a String here, before posting, so the Runnable
                        // only parses text. An OkHttp body can be read once.
                        final String myResponse = response.body().string();
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonRootObject = new JSONObject(myResponse);
                                    // The key is tested only for presence, so {"success":false}
                                    // still counts as success. Otherwise an "error" string is
                                    // shown as the toast, and a reply with neither key shows the
                                    // generic failure text.
                                    if(jsonRootObject.has("success") == true) {
                                        mMainActivity.showToast(R.string.update_lead_success);
                                        // Leaves the edit screen only after a successful update.
                                        mMainActivity.onBackPressed();
                                    } else if( jsonRootObject.has("error") == true ) {
                                        mMainActivity.showToast(jsonRootObject.getString("error"));
                                    } else {
                                        mMainActivity.showToast(R.string.update_lead_failed);
                                    }

                                } catch (JSONException e) {
                                    // A reply that is not valid JSON shows the same toast as a
                                    // failed connection.
                                    e.printStackTrace();
                                    mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
                                }
                            }
                        });
                    } else {
                        // A non-200 status passes the raw body to the activity's APIError handler,
                        // with no parsing here.
                        final String errorResponse = response.body().string();
                        mMainActivity.APIError(errorResponse);
                    }
                }
            });
        } else {
            mMainActivity.showToast(R.string.please_check_your_internet_connection);
        }
    }

    //============ show salesperson ====================
    private void showSalesPerson() {
        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        SalespersonDialogFragment salespersonDialog = SalespersonDialogFragment.newInstance(mMainActivity);
        salespersonDialog.setListener(new SalespersonDialogFragment.SalespersonListener() {
            @Override
            public void onSelectSalesperson(Salesperson salesperson) {
                // The id and the shown name are set together, so the sent sales_person_id matches
                // what the user sees.
                sales_person_id = salesperson.getId();
                sales_person.setText(salesperson.getFullname());
            }
        });
        salespersonDialog.show(fm, "dlg_salesperson");
    }

    //============ show lead source ====================
    private void showLeadSource() {
        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        ListSourceDialogFragment listSourceDialog = ListSourceDialogFragment.newInstance(mMainActivity);
        listSourceDialog.setListener(new ListSourceDialogFragment.ListSourceListener() {
            @Override
            public void onSelectOption(OptionConfig option) {
                // Only the title is kept, and the request sends it as "source". No source id is
                // stored.
                lead_source.setText(option.getTitle());
            }
        });
        listSourceDialog.show(fm, "dlg_list_source");
    }

    //============ show lead status ====================
    private void showLeadStatus() {
        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        // The dialog receives the lead's opportunity name. Picking a status sets both the shown
        // title and status_id.
        ListStatusDialogFragment statusDialogFragment = ListStatusDialogFragment.newInstance(mMainActivity, mLead.getOpportunity());
        statusDialogFragment.setListener(new ListStatusDialogFragment.ListStatusListener() {
            @Override
            public void onSelectStatus(CallStatus callStatus) {
                lead_status.setText(callStatus.getTitle());
                // The only place status_id is set, so the sent status changes only after a choice
                // in this dialog.
                status_id = callStatus.getId();
            }
        });
        statusDialogFragment.show(fm, "dlg_list_source");
    }

    //============ show list product name ====================
    private void showProductName() {
        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        ProductDialogFragment productDialogFragment = ProductDialogFragment.newInstance(mMainActivity);
        productDialogFragment.setListener(new ProductDialogFragment.ProductNameListener() {
            @Override
            public void onSelectOption(Product product) {
                // The id and the name are set together, so product_id and product_name describe
                // the same product.
                product_id= product.getId();
                product_name.setText(product.getProduct_name());
            }
        });
        productDialogFragment.show(fm, "dlg_product_name");
    }
}
