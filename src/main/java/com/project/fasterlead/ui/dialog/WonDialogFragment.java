package com.project.fasterlead.ui.dialog;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.project.fasterlead.R;
import com.project.fasterlead.ui.activity.MainActivity;

/**
 * Takes an optional note for a won lead and hands it to WonListener.onWinLead.
 */
public class WonDialogFragment extends DialogFragment {
	private static final String TAG = "WonDialogFragment";
	private static MainActivity mMainActivity;

	/**
	 * The activity is held in a static field shared by all instances, and the arguments bundle
	 * stays empty.
	 */
	public static WonDialogFragment newInstance(MainActivity activity) {
		mMainActivity = activity;
		WonDialogFragment frag = new WonDialogFragment();

		Bundle args = new Bundle();
		frag.setArguments(args);

		return frag;
	}

	TextInputLayout input_note;
	EditText note;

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
		return inflater.inflate(R.layout.dlg_won, container);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		input_note = view.findViewById(R.id.input_note);
		note = view.findViewById(R.id.note);
		Button bt_ok = view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs. setListener must be called
				// first. An empty note is passed as "".
				dismiss();
				listener.onWinLead(note.getText().toString());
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

	public interface WonListener {
		void onWinLead(String note);
	}
	private WonListener listener;
	public void setListener(WonListener listener) {
		this.listener = listener;
	}
}
