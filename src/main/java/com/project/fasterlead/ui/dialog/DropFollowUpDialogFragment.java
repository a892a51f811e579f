/*
 * Dialog with a note field and two buttons that hand the note to a DropFollowUpListener: one
 * reports dropping the lead, the other setting a follow-up. The listener must be set through
 * setListener before the dialog is shown, because onCreate closes the dialog when none is set.
 * Each button closes the dialog first and then calls its listener method with the field's text,
 * which is an empty string when nothing was typed.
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

public class DropFollowUpDialogFragment extends DialogFragment {
	private static final String TAG = "DropFollowUpDialogFragment";
	private static MainActivity mMainActivity;

	public static DropFollowUpDialogFragment newInstance(MainActivity activity) {
		mMainActivity = activity;
		DropFollowUpDialogFragment frag = new DropFollowUpDialogFragment();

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
		return inflater.inflate(R.layout.dlg_drop_follow_up, container);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		input_note = view.findViewById(R.id.input_note);
		note = view.findViewById(R.id.note);
		Button btn_drop_lead = view.findViewById(R.id.btn_drop_lead);
		btn_drop_lead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss comes first. The note field is still readable afterwards within this
				// click, so the text passed on is what was typed.
				dismiss();
				if (note.getText().toString().isEmpty())
					listener.onDropLead("");
				else
					listener.onDropLead(note.getText().toString());
			}
		});
		Button btn_set_follow_up = view.findViewById(R.id.btn_set_follow_up);
		btn_set_follow_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (note.getText().toString().isEmpty())
					listener.onSetFollowUp("");
				else
					listener.onSetFollowUp(note.getText().toString());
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
	 * Both methods receive the note text, never null.
	 */
	public interface DropFollowUpListener {
		void onDropLead(String note);
		void onSetFollowUp(String note);
	}
	/**
	 * This plain field is not saved with the fragment state, so it is null after the system
	 * recreates the dialog.
	 */
	private DropFollowUpListener listener;
	public void setListener(DropFollowUpListener listener) {
		this.listener = listener;
	}
}
