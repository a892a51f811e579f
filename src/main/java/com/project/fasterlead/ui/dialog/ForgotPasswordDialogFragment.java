/*
 * Dialog that asks for an email address and posts it as JSON to the server's password recovery
 * address. The OK button checks, in order, that the field is not empty, that CommonUtils accepts
 * it as an email, and that the network is connected; only then does it show loading and post
 * through OkHttpHelper. The callback hides loading. On HTTP 200 it parses the body on the UI
 * thread to pick a sent, server-error or failed toast, and the dialog closes only after success.
 * Any other status shows the raw response body as a toast.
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
import com.project.fasterlead.utils.CommonUtils;
import com.project.fasterlead.utils.MLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordDialogFragment extends DialogFragment {
	private static final String TAG = "ForgotPasswordDialogFragment";
	private static MainActivity mMainActivity;

	/**
	 * The activity is held in a static field, set here and again in onAttach, so the activity the
	 * dialog is attached to shows loading and toasts. The arguments bundle stays empty.
	 */
	public static ForgotPasswordDialogFragment newInstance(MainActivity activity) {
		mMainActivity = activity;
		ForgotPasswordDialogFragment frag = new ForgotPasswordDialogFragment();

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
		return inflater.inflate(R.layout.dlg_forgot_password, container);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final EditText email = view.findViewById(R.id.email);
		final TextInputLayout input_email = view.findViewById(R.id.input_email);
		Button bt_ok = view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first problem: an empty field and an invalid format each set
				// their own error message. Only the empty case moves focus to the field.
				if (email.getText().toString().isEmpty()) {
					email.requestFocus();
					input_email.setError(getString(R.string.please_enter_your_email));
				} else if (!CommonUtils.isEmailValid(email.getText().toString())) {
					input_email.setError(getString(R.string.please_enter_valid_email));
				} else {
					if (mMainActivity.isNetworkConnected()) {
						JSONObject jsonObject = new JSONObject();
						try {
							// The request body holds just the email, and it is logged in full
							// below.
							jsonObject.put("email", email.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}

						mMainActivity.showLoading();
						String json = jsonObject.toString();
						MLog.log(1, TAG + " json:" + json);
						OkHttpHelper.doPost("https://api.leads-backend.example/api/password_recovery",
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
									// The body is read once, on the callback thread, before
									// switching to the UI thread, because a response body cannot
									// be read twice and the read may block.
									final String myResponse = response.body().string();
									MLog.log(1, TAG + " myResponse:" + myResponse);
									mMainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												JSONObject jsonObject = new JSONObject(myResponse);
												// Success needs a "success" key whose value equals
												// "success", ignoring case. Example:
												// {"success":"Success"} shows the sent toast and
												// closes the dialog, while {"error":"unknown email"}
												// shows "unknown email".
												if (jsonObject.has("success")
														&& jsonObject.getString("success")
														.equalsIgnoreCase("success")) {
													mMainActivity.showToast(R.string.send_email_success);
													// On an error or failure toast the dialog stays
													// open, so the address can be corrected and sent
													// again.
													dismiss();
												} else if (jsonObject.has("error")) {
													mMainActivity.showToast(jsonObject.getString("error"));
												} else {
													mMainActivity.showToast(R.string.send_email_failed);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												// A body that is not a JSON object is reported as a
												// server connection failure.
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

	public interface ForgotPasswordDlgListener {
		void onFinishEditDialog(String inputText, String option);
	}
	private ForgotPasswordDlgListener forgotPasswordDlgListener;
	public void setForgotPasswordDlgListener(ForgotPasswordDlgListener forgotPasswordDlgListener) {
		this.forgotPasswordDlgListener = forgotPasswordDlgListener;
	}
}
