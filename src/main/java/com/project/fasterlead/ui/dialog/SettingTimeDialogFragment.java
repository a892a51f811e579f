/*
 * Lets the user edit a stored daily time window, made of an on/off status plus start and end
 * times, and save it to the server. onViewCreated fills the checkbox and two text fields from
 * AppManager.getSettingTime() and parses the stored strings into hour and minute fields. Each time
 * field opens a 24-hour TimePickerDialog that updates both the text and its hour/minute pair. The
 * update button runs updateSettingTime, which checks that the window is in order and posts it as
 * JSON; on a "success" reply it copies the values into the shared setting, closes the dialog and
 * notifies the listener. newInstance stores the hosting activity in a static field, and
 * setListener must be called before the dialog is created.
 */
package com.project.fasterlead.ui.dialog;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.project.fasterlead.R;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.MLog;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingTimeDialogFragment extends DialogFragment {

	private static final String TAG = "SettingTimeDialogFragment";
	/**
	 * Static, so it is shared by every instance and replaced on each newInstance call; it serves
	 * as the picker context, toast source and network checker.
	 */
	private static MainActivity mMainActivity;
	/**
	 * Set through setListener and called once after a confirmed save; onCreate dismisses the
	 * dialog when it is still null.
	 */
	private SettingTimeListener listener;

	AppCompatCheckBox cb_setting_time;
	TextView et_start_time;
	TextView et_end_time;

	/**
	 * These ints mirror the two text fields: they are seeded from the stored strings and replaced
	 * by picker choices. updateSettingTime compares them, while the text fields supply the strings
	 * that are sent.
	 */
	private int mHourStart;
	private int mMinuteStart;
	private int mHourEnd;
	private int mMinuteEnd;

	public SettingTimeDialogFragment() {
		// Required empty public constructor
	}

	/**
	 * The activity goes into a static field instead of the arguments bundle, which stays empty.
	 */
	public static SettingTimeDialogFragment newInstance(MainActivity mainActivity) {

		mMainActivity = mainActivity;
		SettingTimeDialogFragment fragment = new SettingTimeDialogFragment();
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

		View view = inflater.inflate(R.layout.dlg_setting_time, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		cb_setting_time = view.findViewById(R.id.cb_setting_time);
		et_start_time = view.findViewById(R.id.et_start_time);
		et_end_time = view.findViewById(R.id.et_end_time);

		// A stored status of 1 means checked, and any other value means unchecked; on save,
		// checked is sent as 1 and unchecked as 2.
		cb_setting_time.setChecked((AppManager.getSettingTime().getStatus() == 1));
		et_start_time.setText(AppManager.getSettingTime().getTime_start());
		et_end_time.setText(AppManager.getSettingTime().getTime_end());

		// The stored strings must have at least hour and minute parts separated by ':'. For
		// example, "08:30:00" splits into ["08","30","00"], giving hour 8 and minute 30; with no
		// colon the index throws, and a non-number part makes parseInt throw.
		String[] ss = AppManager.getSettingTime().getTime_start().split(":");
		mHourStart = Integer.parseInt(ss[0]);
		mMinuteStart = Integer.parseInt(ss[1]);

		ss = AppManager.getSettingTime().getTime_end().split(":");
		mHourEnd = Integer.parseInt(ss[0]);
		mMinuteEnd = Integer.parseInt(ss[1]);

		et_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mCurrentTime = Calendar.getInstance();
				mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourStart);
				mCurrentTime.set(Calendar.MINUTE, mMinuteStart);
				TimePickerDialog mTimePicker;
				// The picker opens at the last chosen start time, and the fields and text change
				// only when the user confirms a time.
				mTimePicker = new TimePickerDialog(mMainActivity, android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						mHourStart = selectedHour;
						mMinuteStart = selectedMinute;
						// The text is not zero-padded, so 9 and 5 give "9:5:00"; this string is
						// what gets sent and stored on success.
						et_start_time.setText(selectedHour + ":" + selectedMinute + ":00");
					}
				}, mHourStart, mMinuteStart, true);//Yes 24 hour time
				mTimePicker.setTitle(R.string.start_time);
				mTimePicker.show();
			}
		});

		// Same flow as the start field, but it drives the end hour and minute.
		et_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mCurrentTime = Calendar.getInstance();
				mCurrentTime.set(Calendar.HOUR_OF_DAY, mHourEnd);
				mCurrentTime.set(Calendar.MINUTE, mMinuteEnd);
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(mMainActivity, android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						mHourEnd = selectedHour;
						mMinuteEnd = selectedMinute;
						et_end_time.setText(selectedHour + ":" + selectedMinute + ":00");
					}
				}, mHourEnd, mMinuteEnd, true);//Yes 24 hour time
				mTimePicker.setTitle(R.string.end_time);
				mTimePicker.show();
			}
		});

		// Closes without sending anything, so the stored setting keeps its old values.
		view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateSettingTime();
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
	 * The end must not be earlier than the start: hours are compared first, then minutes on equal
	 * hours. For example, 9:30 to 9:15 is rejected, while 9:30 to 9:30 passes.
	 */
	private void updateSettingTime() {

		if (mHourEnd < mHourStart) {
			mMainActivity.showToast(R.string.start_time_error);
			return;
		} else if (mHourEnd == mHourStart && mMinuteEnd < mMinuteStart) {
			mMainActivity.showToast(R.string.start_time_error);
			return;
		}

		if (mMainActivity.isNetworkConnected()) {

			mMainActivity.showLoading();

			JSONObject json;

			try {
				json = new JSONObject();
				// The stored setting's id identifies which record the server updates.
				json.put("status", (cb_setting_time.isChecked() ? 1 : 2));
				json.put("time_start", et_start_time.getText().toString());
				json.put("time_end", et_end_time.getText().toString());
				json.put("id", AppManager.getSettingTime().getId());
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			mMainActivity.showLoading();

			final String myJson = json.toString();
			MLog.log(1, TAG + " json:" + myJson);

			// The reply body is read inside the callback, and only the JSON handling is posted to
			// the UI thread through runOnUiThread.
			OkHttpHelper.doPost("https://api.service.example/api/" + "update_setting_time" + "?token=" + AppManager.getCurrentAccount().getToken(), myJson, new Callback() {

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
								JSONObject json;
								try {
									json = new JSONObject(myResponse);
									// The save counts as done only when the "success" key equals
									// "success", ignoring case. Otherwise the server's "error"
									// text is shown, or a generic failure message when that key is
									// absent.
									if (json.has("success") && json.getString("success").equalsIgnoreCase("success")) {

										// The shared setting changes only after the server
										// confirms, so a failed or rejected call leaves the old
										// values for the next time the dialog opens.
										AppManager.getSettingTime().setStatus((cb_setting_time.isChecked() ? 1 : 2));
										AppManager.getSettingTime().setTime_start(et_start_time.getText().toString());
										AppManager.getSettingTime().setTime_end(et_end_time.getText().toString());

										mMainActivity.showToast(R.string.add_time_setting_success);

										dismiss();

										// The shared setting is already updated here, so
										// onUpdateSettingTime can read the new values from
										// AppManager.
										listener.onUpdateSettingTime();

									} else {
										if (json.has("error"))
											mMainActivity.showToast(json.getString("error"));
										else
											mMainActivity.showToast(R.string.add_time_setting_failed);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
								}
							}
						});

					} else {
						// On any non-200 status, the raw body is shown as the toast text.
						final String myResponse = response.body().string();
						mMainActivity.showToast(myResponse);
					}
				}
			});

		} else {
			mMainActivity.showToast(R.string.please_check_your_internet_connection);
		}
	}

	public void setListener(SettingTimeListener updateSettingTimeListener) {
		listener = updateSettingTimeListener;
	}

	public interface SettingTimeListener {
		void onUpdateSettingTime();
	}
}
