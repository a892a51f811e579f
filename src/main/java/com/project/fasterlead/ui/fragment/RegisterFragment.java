/*
 * Signs a new user up and then logs them in without a second form. A click on the register button
 * runs validation on the four inputs and posts them as JSON to the create-profile endpoint. When
 * the reply reports success, login posts the same email and password, builds an Account from the
 * reply, stores it and the credentials in AppManager, then asks the activity for its option
 * config. Both requests answer on OkHttp's callback thread, so JSON handling and toasts are moved
 * onto the UI thread with runOnUiThread.
 */
package com.project.fasterlead.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.project.fasterlead.R;
import com.project.fasterlead.models.Account;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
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

public class RegisterFragment extends BaseFragment {

	   /**
	    * Package-private so that RegisterFragment_ViewBinding in this package can assign it; the
	    * inputs stay null until that binding runs.
	    */
	   TextInputLayout input_full_name;
	   EditText full_name;

	   TextInputLayout input_phone_number;
	   EditText phone_number;

	   TextInputLayout input_email;
	   EditText email;

	   TextInputLayout input_pass;
	   EditText password;

    private static final String TAG = "RegisterFragment";
    /**
     * The host activity, used for network checks, the loading indicator, toasts, the toolbar and
     * the drawer; onAttach replaces whatever the constructor set.
     */
    private MainActivity mMainActivity;

   public RegisterFragment(MainActivity mMainActivity) {
       this.mMainActivity = mMainActivity;
   }

   public RegisterFragment() {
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
	   public void onViewStateRestored(Bundle savedInstanceState) {
		      super.onViewStateRestored(savedInstanceState);
	   }

	   @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.fragment_register_screen, container, false);
	        return view;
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
	     // Each time the screen returns to the foreground, the toolbar is hidden and the drawer is
	     // closed and locked.
	     customToolbar();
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
	 * Nothing is sent when validation fails or when the device reports no network; in the second
	 * case a toast is shown instead.
	 */
	public void onRegisterClicked(View view)  {
				if(validation()) {
				    Log.i("Click botton1", "Click done");
					if (mMainActivity.isNetworkConnected()) {
                        Log.i("Click botton2", "Click done");
						final JSONObject obj = new JSONObject();
						try {
							obj.put("fullname", full_name.getText().toString());
							obj.put("phone_number", phone_number.getText().toString());
							obj.put("email", email.getText().toString());
							obj.put("password", password.getText().toString());
						} catch (JSONException e) {
							// If any field can't be put into the object, the click is abandoned
							// before the loading indicator appears.
							e.printStackTrace();
							return;
						}

						mMainActivity.showLoading();
						String url = "https://api.sample-host.example/api/create_profile";
						String json = obj.toString();

						OkHttpHelper.doPost(url, json, new Callback() {
							@Override
							public void onFailure(Call call, IOException e) {
								mMainActivity.hideLoading();
								mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
							}

							@Override
							public void onResponse(Call call, Response response) throws IOException {
								// The indicator is hidden before the status is checked, so every
								// reply, success or error, clears it.
								mMainActivity.hideLoading();

								if (response.code() == 200) {
									final String myResponse = response.body().string();

									MLog.log(1, "RegisterFragment myResponse:" + myResponse);

									mMainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												JSONObject json = new JSONObject(myResponse);

												// Only a "success" field equal to "success", in any
												// letter case, counts as created. Otherwise a server
												// "error" text is shown as it is, or else a generic
												// failure toast. For example, {"error":"Email
												// taken"} shows Email taken.
												if (json.has("success") && json.getString("success").equalsIgnoreCase("success")) {
													mMainActivity.showToast(R.string.create_account_success);

													login();
												} else if (json.has("error")) {
													mMainActivity.showToast(json.getString("error"));
												} else {
													mMainActivity.showToast(R.string.create_account_failed);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
											}
										}
									});
								} else {
									// Any status other than 200 passes the raw body to the
									// activity's APIError handler.
									final String errorBody = response.body().string();
									mMainActivity.APIError(errorBody);
								}
							}
						});
					} else {
						mMainActivity.showToast(R.string.please_check_your_internet_connection);
					}
				}

	   }

		private void customToolbar() {
			// The register screen runs without a toolbar, and its drawer is closed and can't be
			// swiped open.
			mMainActivity.getToolbar().setVisibility(View.GONE);
			mMainActivity.getDrawer().closeDrawer();
			mMainActivity.setDrawerLocked(true);
		}

	   /**
	    * Clears every old error first so that only one message shows at a time, then returns false
	    * at the first failing check. The order is full name, email presence, phone, email format,
	    * password. An empty phone together with a badly formed email therefore reports the phone.
	    */
	   private boolean validation() {
			 input_full_name.setError(null);
			 input_email.setError(null);
			 input_phone_number.setError(null);
			 input_pass.setError(null);

			 if (full_name.getText().toString().isEmpty()) {
			        full_name.requestFocus();
			        input_full_name.setError(mMainActivity.getResources().getString(R.string.please_enter_your_full_name));
					return false;

			 }
		     if (email.getText().toString().isEmpty()) {
		        email.requestFocus();
		        input_email.setError(mMainActivity.getResources().getString(R.string.please_enter_your_email));
				return false;
		     }

		     if (phone_number.getText().toString().isEmpty()) {
		        phone_number.requestFocus();
		        input_phone_number.setError(mMainActivity.getResources().getString(R.string.please_enter_valid_phone_number));
				return false;

		     }

		     // Unlike the other checks, a badly formed email sets the error without moving focus.
		     if (!CommonUtils.isEmailValid(email.getText().toString())) {
		        input_email.setError(mMainActivity.getResources().getString(R.string.please_enter_valid_email));
				return false;

		     }

		     if (password.getText().toString().isEmpty()) {
		         password.requestFocus();
		         input_pass.setError(mMainActivity.getResources().getString(R.string.please_enter_your_password));
				 return false;
		     }
			 return true;
		 }

		/**
		 * This is used for automatic login
		 */
		private void login() {
			// Reads the email and password fields again, so it relies on them still holding what
			// was just registered.
			if (mMainActivity.isNetworkConnected()) {
				final JSONObject obj = new JSONObject();
				try {
					obj.put("email", email.getText().toString());
					obj.put("password", password.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				mMainActivity.showLoading();

				String url = "https://api.sample-host.example/api/login";
				String json = obj.toString();

				OkHttpHelper.doPost(url, json, new Callback() {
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

							mMainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										JSONObject json = new JSONObject(myResponse);
										Account account = new Gson().fromJson(json.toString(), Account.class);

										//If account is staff, the role will be "staff"
										if (account != null && account.getRole().equalsIgnoreCase("staff")) {
											// Only the keys of the permissions object are kept;
											// their values are ignored. For
											// {"permissions":{"leads":1,"reports":0}} the list is
											// [leads, reports]. A staff reply without that object
											// throws JSONException, which lands in the catch
											// below.
											JSONObject objPermissions = json.getJSONObject("permissions");
											Iterator<String> iterator = objPermissions.keys();
											List<String> permissions = new ArrayList<>();
											while (iterator.hasNext()) {
												permissions.add(iterator.next());
											}

											//Set permissions
											account.parsePermissions(permissions);
										}

										//Set current account
										AppManager.setCurrentAccount(account);

										// Stores the id as text, the phone and the token from the
										// reply, then the typed email and password with
										// remember-login turned on.
										AppManager.setPrefUserId(account.getUser().getId() + "");
										AppManager.setPrefPhoneNumber(account.getUser().getPhone_number());

										AppManager.setPrefToken(account.getToken());

										AppManager.setPrefRememberLogin(true);
										AppManager.setPrefEmail(email.getText().toString());
										AppManager.setPrefPassword(password.getText().toString());

										// Called only after every AppManager value above is set.
										mMainActivity.getOptionConfig();

									} catch (JSONException e) {
										// A reply that isn't valid JSON, or a staff reply without
										// permissions, is reported as a server connection failure.
										e.printStackTrace();
										mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
									}
								}
							});
						} else {
							final String errorBody = response.body().string();
							mMainActivity.APIError(errorBody);
						}
					}
				});
			} else {
				mMainActivity.showToast(R.string.please_check_your_internet_connection);
			}
		}
}
