package com.project.fasterlead.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.project.fasterlead.R;
import com.project.fasterlead.ui.activity.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the next follow-up date and time, starting from the given "yyyy-MM-dd HH:mm:ss" value (or
 * now when it is empty or unreadable), and hands the choice back in the same format.
 */
public class SetFollowUpDialogFragment extends DialogFragment {
	private static final String TAG = "SetFollowUpDialogFragment";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static MainActivity mMainActivity;
	private static String mCurrent;

	/**
	 * The activity and the starting value are held in static fields, so the latest newInstance
	 * call decides both. The arguments bundle stays empty.
	 */
	public static SetFollowUpDialogFragment newInstance(MainActivity activity, String current) {
		mMainActivity = activity;
		mCurrent = current;
		SetFollowUpDialogFragment frag = new SetFollowUpDialogFragment();

		Bundle args = new Bundle();
		frag.setArguments(args);

		return frag;
	}

	DatePicker date_picker;
	TimePicker time_picker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog the system restores has no listener to hand a choice to, so it closes.
		if (listener == null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dlg_set_follow_up, container);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		date_picker = view.findViewById(R.id.date_picker);
		time_picker = view.findViewById(R.id.time_picker);

		Calendar calendar = Calendar.getInstance();
		if (mCurrent != null && !mCurrent.isEmpty()) {
			try {
				calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(mCurrent));
			} catch (ParseException e) {
				// An unreadable value leaves the pickers at now.
				calendar = Calendar.getInstance();
			}
		}
		date_picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		time_picker.setIs24HourView(true);
		time_picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		time_picker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		Button bt_ok = view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar picked = Calendar.getInstance();
				picked.set(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth(),
						time_picker.getCurrentHour(), time_picker.getCurrentMinute(), 0);
				String nextTime = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(picked.getTime());
				// The dialog is dismissed before the listener runs. setListener must be called
				// first.
				dismiss();
				listener.onNextTime(nextTime);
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

	public interface SetFollowUpListener {
		void onNextTime(String nextTime);
	}
	private SetFollowUpListener listener;
	public void setListener(SetFollowUpListener listener) {
		this.listener = listener;
	}
}
