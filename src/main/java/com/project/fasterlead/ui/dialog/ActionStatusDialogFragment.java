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
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.CallStatusAdapter;
import com.project.fasterlead.utils.AppManager;

/**
 * Lists the call statuses loaded at login under the lead's opportunity name. Tapping one closes
 * the dialog and hands the status id to the listener.
 */
public class ActionStatusDialogFragment extends DialogFragment {

	private static final String TAG = "ActionStatusDialogFragment";
	private static MainActivity mMainActivity;
	private static String mOpportunity;
	private ActionStatusListener listener;

	RecyclerView recyclerView;
	CallStatusAdapter mAdapter;

	public ActionStatusDialogFragment() {
		// Required empty public constructor
	}

	/**
	 * The activity and the opportunity are held in static fields, so the latest newInstance call
	 * decides both. The arguments bundle stays empty.
	 */
	public static ActionStatusDialogFragment newInstance(MainActivity mainActivity, String opportunity) {

		mMainActivity = mainActivity;
		mOpportunity = opportunity;
		ActionStatusDialogFragment fragment = new ActionStatusDialogFragment();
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

		View view = inflater.inflate(R.layout.dlg_action_status, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((TextView) view.findViewById(R.id.tv_title)).setText(mOpportunity);

		recyclerView = view.findViewById(R.id.rv_call_status);
		recyclerView.setLayoutManager(new LinearLayoutManager(mMainActivity.getApplicationContext()));

		mAdapter = new CallStatusAdapter(mMainActivity, AppManager.getCallStatusList());
		mAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's view tag holds the status id as text.
				if (v.getId() == R.id.ll_item) {
					long statusId = Long.parseLong(v.getTag().toString());
					dismiss();
					// setListener must be called before a row can be tapped.
					listener.onSelectStatus(statusId);
				}
			}
		});
		recyclerView.setAdapter(mAdapter);
	}

	public void setListener(ActionStatusListener actionStatusListener) {
		listener = actionStatusListener;
	}

	public interface ActionStatusListener {

		void onSelectStatus(long statusId);
	}

}
