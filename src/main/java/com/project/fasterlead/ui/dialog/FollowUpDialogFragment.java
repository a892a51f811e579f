/*
 * Dialog with an optional note field. Its single button closes the dialog and passes the typed
 * note to a FollowUpListener, or an empty string when nothing was entered. A listener must be set
 * through setListener before showing, because onCreate closes the dialog when none is set.
 */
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

public class FollowUpDialogFragment extends DialogFragment {
	private static final String TAG = "FollowUpDialogFragment";
	private static MainActivity mMainActivity;
	private long callStatusId = -1;

	public static FollowUpDialogFragment newInstance(MainActivity activity) {
		mMainActivity = activity;
		FollowUpDialogFragment frag = new FollowUpDialogFragment();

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
		return inflater.inflate(R.layout.dlg_follow_up, container);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		input_note = view.findViewById(R.id.input_note);
		note = view.findViewById(R.id.note);
		// When the dialog opens, the root view takes focus rather than the note field.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		Button btn_set_follow_up = view.findViewById(R.id.btn_set_follow_up);
		btn_set_follow_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs. The note field can still be
				// read within this click, so the typed text is what gets passed on.
				dismiss();
				if (note.getText().toString().isEmpty())
					listener.onOptionalNote("");
				else
					listener.onOptionalNote(note.getText().toString());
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

	public interface FollowUpListener {
		void onOptionalNote(String note);
	}
	/**
	 * The listener is held only in memory, so a recreated dialog starts without it and onCreate
	 * closes it.
	 */
	private FollowUpListener listener;
	public void setListener(FollowUpListener listener) {
		this.listener = listener;
	}
}
