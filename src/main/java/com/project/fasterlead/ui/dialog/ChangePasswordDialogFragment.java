/*
 * Dialog that asks for a new password and sends it, with the current account's user email, as a
 * JSON POST through OkHttpHelper. The OK button checks that the field is not empty and that the
 * network is connected, then shows the activity's loading indicator and posts. The callback hides
 * loading. On HTTP 200 it parses the body on the UI thread and picks a success, server-error or
 * failure toast. On success the stored password is updated when remember-login is on, and the
 * dialog closes. All feedback goes through the MainActivity held in a static field.
 */
package com.project.fasterlead.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.project.fasterlead.R;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.MLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordDialogFragment extends DialogFragment {
	private static final String TAG = "ChangePasswordDialogFragment";
	private static MainActivity mMainActivity;

	/**
	 * The activity is held in a static field, set here and again in onAttach, so the activity the
	 * dialog is attached to shows loading and toasts. The arguments bundle stays empty.
	 */
	public static ChangePasswordDialogFragment newInstance(MainActivity activity) {
		mMainActivity = activity;
		ChangePasswordDialogFragment frag = new ChangePasswordDialogFragment();

		Bundle args = new Bundle();
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a MainActivity; otherwise this cast throws ClassCastException.
		mMainActivity = (MainActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dlg_change_password, container);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final EditText password = view.findViewById(R.id.password);
		final TextInputLayout input_pass = view.findViewById(R.id.input_pass);
		Button bt_ok = view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field puts the error on the TextInputLayout and focuses the input, and
				// nothing is sent.
				if (password.getText().toString().isEmpty()) {
					password.requestFocus();
					input_pass.setError(getString(R.string.please_enter_your_password));
				} else {
					if (mMainActivity.isNetworkConnected()) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("email", AppManager.getCurrentAccount().getUser().getEmail());
							jsonObject.put("password", password.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}

						mMainActivity.showLoading();
						String json = jsonObject.toString();
						// the request body holds the new password, so it is not logged
						MLog.log(1, TAG + " sending password change request");
						OkHttpHelper.doPost("https://api.leads-backend.example/api/update_password_mobile",
								json, new Callback() {
								@Override
								public void onFailure(Call call, IOException e) {
									// OkHttp calls onFailure for network errors, timeouts and
									// cancellation. HTTP error codes arrive in onResponse instead.
									mMainActivity.hideLoading();
									mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
								}

								@Override
								public void onResponse(Call call, final Response response) throws IOException {
									mMainActivity.hideLoading();
									if (response.code() == 200) {
										// The body is read here, on the callback thread, because a
										// response body can be read only once and the read may
										// block. The text is then handled on the UI thread, where
										// the dialog and toasts can be touched.
										final String myResponse = response.body().string();
										MLog.log(1, TAG + " myResponse:" + myResponse);
										mMainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													JSONObject jsonObject = new JSONObject(myResponse);
													// Success needs a "success" key whose value equals
													// "success", ignoring case. Otherwise the text of an
													// "error" key is shown if present, else a generic
													// failure toast. Example: {"success":"SUCCESS"}
													// counts as success, but {"success":"ok"} does not.
													if (jsonObject.has("success")
															&& jsonObject.getString("success")
															.equalsIgnoreCase("success")) {
														mMainActivity.showToast(R.string.change_password_success);
														// The saved password is replaced only when
														// remember-login is on, so it matches the password
														// just accepted.
														if (AppManager.getPrefRememberLogin())
															AppManager.setPrefPassword(password.getText().toString());
														dismiss();
													} else if (jsonObject.has("error")) {
														mMainActivity.showToast(jsonObject.getString("error"));
													} else {
														mMainActivity.showToast(R.string.change_password_failed);
													}
												} catch (JSONException e) {
													// A body that is not a JSON object is reported as a
													// server connection failure.
													e.printStackTrace();
													mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
												}
											}
										});
									} else {
										// For any non-200 code, the raw body text is shown as the
										// toast.
										String errorMessage = response.body().string();
										mMainActivity.showToast(errorMessage);
									}
								}
							});

					} else {
						mMainActivity.showToast(R.string.please_check_your_internet_connection);
					}
				}
			}
		});
		Button bt_cancel = view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
