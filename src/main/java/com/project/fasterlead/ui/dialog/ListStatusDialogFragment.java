/*
 * Shows the call statuses held by AppManager as a titled list in a dialog and returns the tapped
 * one. newInstance stores the activity and title in static fields, and the caller then sets a
 * listener. onViewCreated fills the RecyclerView from AppManager.getCallStatusList(). A row tap
 * looks up that status by the id in the row's tag, dismisses the dialog and calls onSelectStatus.
 */
package com.project.fasterlead.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.models.CallStatus;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.CallStatusAdapter;
import com.project.fasterlead.utils.AppManager;

/**
 * Lists the call statuses loaded at login under the given title. Tapping one closes the dialog
 * and hands that CallStatus to the listener.
 */
public class ListStatusDialogFragment extends DialogFragment {

	private static final String TAG = "ListStatusDialogFragment";
	/**
	 * Both fields are static, so every instance shares the activity and title passed to the most
	 * recent newInstance call; the arguments bundle carries neither.
	 */
	private static MainActivity mMainActivity;
	private static String mTitle;
	private ListStatusListener listener;

	RecyclerView recyclerView;
	CallStatusAdapter mAdapter;

	public ListStatusDialogFragment() {
		// Required empty public constructor
	}

	public static ListStatusDialogFragment newInstance(MainActivity mainActivity, String title) {

		mMainActivity = mainActivity;
		mTitle = title;
		ListStatusDialogFragment fragment = new ListStatusDialogFragment();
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

		View view = inflater.inflate(R.layout.dlg_list_status, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((TextView) view.findViewById(R.id.tv_title)).setText(mTitle);

		recyclerView = view.findViewById(R.id.rv_call_status);
		// The rows come from AppManager, not the network, so they are whatever list was stored
		// there before the dialog opened; an empty list shows no rows.
		recyclerView.setLayoutManager(new LinearLayoutManager(mMainActivity.getApplicationContext()));

		mAdapter = new CallStatusAdapter(mMainActivity, AppManager.getCallStatusList());
		mAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ll_item) {
					// The row's tag holds the status id as text; Long.parseLong throws
					// NumberFormatException if the tag is not a number.
					long statusId = Long.parseLong(v.getTag().toString());
					// The first status with that id wins.
					for (CallStatus callStatus : AppManager.getCallStatusList()) {
						if (callStatus.getId() == statusId) {
							dismiss();
							// The dialog is dismissed before the listener runs; setListener must
							// have been called first, since listener is used here without a check.
							listener.onSelectStatus(callStatus);
							break;
						}
					}
				}
			}
		});
		recyclerView.setAdapter(mAdapter);
	}

	public void setListener(ListStatusListener listStatusListener) {
		listener = listStatusListener;
	}

	public interface ListStatusListener {

		void onSelectStatus(CallStatus callStatus);
	}

}
