/*
 * Collects details for a lead marked as won (full name, address, quantity, next follow-up and a
 * tag) and posts them to the server as an opportunity. onViewCreated binds each EditText to its
 * TextInputLayout. Tapping the follow-up or tag field opens SetFollowUpDialogFragment or
 * TagDialogFragment, and their listeners write the chosen value into the field. The done button
 * runs validation and then postOpportunity, which builds JSON from the fields and the lead id and
 * posts it; on a "success" reply it closes the dialog and calls onDone. The activity and lead are
 * static fields set by newInstance, so the most recent call's values apply to every instance.
 */
package com.project.fasterlead.ui.dialog;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.project.fasterlead.R;
import com.project.fasterlead.models.Lead;
import com.project.fasterlead.models.Tag;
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

public class WonDetailDialogFragment extends DialogFragment {

	private static final String TAG = "WonDetailDialogFragment";
	private static MainActivity mMainActivity;
	/**
	 * Static, so it is replaced on each newInstance call. Its id is sent as lead_id, and its next
	 * follow-up seeds the follow-up picker.
	 */
	private static Lead mLead;
	/**
	 * Set through setListener and called once after a confirmed post; onCreate dismisses the
	 * dialog when it is still null.
	 */
	private WonDetailListener listener;

	TextInputLayout input_full_name;
	EditText full_name;
	TextInputLayout input_next_follow_up;
	EditText next_follow_up;
	TextInputLayout input_address;
	EditText address;
	TextInputLayout input_quantity;
	EditText quantity;
	TextInputLayout input_tag;
	EditText tag;

	public WonDetailDialogFragment() {
		// Required empty public constructor
	}

	public static WonDetailDialogFragment newInstance(MainActivity mainActivity, Lead lead) {

		mMainActivity = mainActivity;
		mLead = lead;
		WonDetailDialogFragment fragment = new WonDetailDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog the system restores has no listener to hand a choice to, so it closes.
		if (listener == null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dlg_won_detail, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		input_full_name = view.findViewById(R.id.input_full_name);
		full_name = view.findViewById(R.id.full_name);

		input_next_follow_up = view.findViewById(R.id.input_next_follow_up);
		next_follow_up = view.findViewById(R.id.next_follow_up);

		input_address = view.findViewById(R.id.input_address);
		address = view.findViewById(R.id.address);

		input_quantity = view.findViewById(R.id.input_quantity);
		quantity = view.findViewById(R.id.quantity);

		input_tag = view.findViewById(R.id.input_tag);
		tag = view.findViewById(R.id.tag);

		// The follow-up and tag fields get their values from picker dialogs opened on tap, not
		// from the keyboard path handled here.
		next_follow_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MLog.log(1, TAG + " next_follow_up");
				showSetFollowUp();
			}
		});

		tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MLog.log(1, TAG + " tag");
				showTag();
			}
		});

		// Nothing is sent unless every required field is filled.
		view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (validation())
					postOpportunity();
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Old errors are cleared first, so a field fixed since the last try shows no stale message.
	 * Fields are checked in order (name, address, quantity, follow-up, tag), and the method stops
	 * at the first empty one, focusing it and setting the error on its layout. For example, with
	 * the name filled and the address empty, only the address shows an error. Only emptiness is
	 * checked, so a field holding just spaces passes.
	 */
	private boolean validation() {
		input_full_name.setError(null);
		input_address.setError(null);
		input_quantity.setError(null);
		input_next_follow_up.setError(null);
		input_tag.setError(null);

		// Validate full name
		if (full_name.getText().toString().isEmpty()) {
			full_name.requestFocus();
			input_full_name.setError(mMainActivity.getResources().getString(R.string.please_enter_your_full_name));
			return false;
		}

		// Validate address
		if (address.getText().toString().isEmpty()) {
			address.requestFocus();
			input_address.setError(mMainActivity.getResources().getString(R.string.please_enter_address));
			return false;
		}

		// Validate quantity
		if (quantity.getText().toString().isEmpty()) {
			quantity.requestFocus();
			input_quantity.setError(mMainActivity.getResources().getString(R.string.please_enter_quantity));
			return false;
		}

		// Validate next follow up
		if (next_follow_up.getText().toString().isEmpty()) {
			next_follow_up.requestFocus();
			input_next_follow_up.setError(mMainActivity.getResources().getString(R.string.please_enter_next_follow_up));
			return false;
		}

		// Validate tag
		if (tag.getText().toString().isEmpty()) {
			tag.requestFocus();
			input_tag.setError(mMainActivity.getResources().getString(R.string.please_select_tag));
			return false;
		}

		return true;
	}

	private void postOpportunity() {
		// Check connection
		if (mMainActivity.isNetworkConnected()) {

			JSONObject json;

			try {
				json = new JSONObject();
				// Quantity and the follow-up are sent as the raw field text, and "tags" carries
				// the selected tag's title as it was written into the field.
				json.put("fullname", full_name.getText().toString());
				json.put("lead_id", mLead.getId());
				json.put("quantity", quantity.getText().toString());
				json.put("next_action", next_follow_up.getText().toString());
				json.put("tags", tag.getText().toString());

			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			// The loading indicator is shown only after the JSON is built, so a JSONException
			// returns without leaving it visible.
			mMainActivity.showLoading();

			final String myJson = json.toString();
			MLog.log(1, TAG + " json:" + myJson);

			// The reply body is read in the callback, and only the JSON handling is posted to the
			// UI thread through runOnUiThread.
			OkHttpHelper.doPost("https://api.service.example/api/" + "user/post_opportunity" + "?token=" + AppManager.getCurrentAccount().getToken(), myJson, new Callback() {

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
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(myResponse);
									// The post counts as done only when the "success" key equals
									// "success", ignoring case. Otherwise the server's "error"
									// text is shown, or the won-detail failure message when that
									// key is absent.
									if (jsonObject.has("success") && jsonObject.getString("success").equalsIgnoreCase("success")) {

										mMainActivity.showToast(R.string.won_detail_success);
										dismiss();

										// The dialog is already dismissed when onDone runs, so the
										// listener acts on the screen beneath it.
										listener.onDone();

									} else {
										if (jsonObject.has("error"))
											mMainActivity.showToast(jsonObject.getString("error"));
										else
											mMainActivity.showToast(R.string.won_detail_failed);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
								}
							}
						});

					} else {
						// On a non-200 status, the raw body is handed to the activity's APIError
						// instead of a toast.
						final String myResponse = response.body().string();
						mMainActivity.APIError(myResponse);
					}
				}
			});

		} else {
			mMainActivity.showToast(R.string.please_check_your_internet_connection);
		}
	}

	public void setListener(WonDetailListener wonDetailListener) {
		listener = wonDetailListener;
	}

	/**
	 * Each tap creates a new picker seeded with the lead's stored next follow-up. The returned
	 * string is written into the field unchanged, which is the text later validated and sent.
	 */
	private void showSetFollowUp() {
		FragmentManager fm = mMainActivity.getSupportFragmentManager();
		SetFollowUpDialogFragment dlgSetFollowUp = SetFollowUpDialogFragment.newInstance(mMainActivity, mLead.getNext_follow_up());
		dlgSetFollowUp.setListener(new SetFollowUpDialogFragment.SetFollowUpListener() {
			@Override
			public void onNextTime(String nextTime) {
				next_follow_up.setText(nextTime);
			}
		});
		dlgSetFollowUp.show(fm, "dlg_set_follow_up");
	}

	/**
	 * The listener is set before show because TagDialogFragment dismisses itself in onCreate when
	 * it has none. Each tap fetches the tag list again.
	 */
	private void showTag() {
		FragmentManager fm = mMainActivity.getSupportFragmentManager();
		TagDialogFragment tagDialogFragment = TagDialogFragment.newInstance(mMainActivity);
		tagDialogFragment.setListener(new TagDialogFragment.TagListener() {
			@Override
			public void onSelectTag(Tag tag) {
				// The outer-class qualifier is needed because the parameter named tag shadows the
				// EditText field.
				WonDetailDialogFragment.this.tag.setText(tag.getTitle());
			}
		});
		tagDialogFragment.show(fm, "fragment_tag");
	}

	/**
	 * onDone is called once, after the server confirms the opportunity was saved.
	 */
	public interface WonDetailListener {

		void onDone();
	}

}
