/*
 * Shows a dialog listing the lead sources fetched from the server's sources endpoint. newInstance
 * stores the activity in a static field. onViewCreated attaches an adapter over an empty backing
 * list, then calls getSources, whose OkHttp callback fills that same list on the UI thread and
 * notifies the adapter. setListener must be called before the dialog is shown, or onCreate
 * dismisses it; a tapped row is matched by id against the loaded list, and the match goes to the
 * listener.
 */
package com.project.fasterlead.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.fasterlead.R;
import com.project.fasterlead.models.OptionConfig;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.OptionConfigAdapter;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.MLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog listing the lead sources from the server. Tapping one closes the dialog and hands that
 * OptionConfig to the listener.
 */
public class ListSourceDialogFragment extends DialogFragment {

	private static final String TAG = "ListSourceDialogFragment";
	/**
	 * Static, so it is shared by every instance and outlives each dialog; the latest newInstance
	 * call sets it. The dialog uses it for context, loading, toasts and the network check.
	 */
	private static MainActivity mMainActivity;
	private ListSourceListener listener;

	RecyclerView recyclerView;
	OptionConfigAdapter mAdapter;
	/**
	 * The adapter gets this list object itself, so filling it in place and calling
	 * notifyDataSetChanged updates the rows; assigning a new list to the field would detach it
	 * from the adapter.
	 */
	List<OptionConfig> mSourceList = new ArrayList<OptionConfig>();

	public ListSourceDialogFragment() {
		// Required empty public constructor
	}

	public static ListSourceDialogFragment newInstance(MainActivity mainActivity) {

		mMainActivity = mainActivity;
		ListSourceDialogFragment fragment = new ListSourceDialogFragment();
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

		View view = inflater.inflate(R.layout.dlg_list_source, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView = view.findViewById(R.id.rv_source);
		recyclerView.setLayoutManager(new LinearLayoutManager(mMainActivity.getApplicationContext()));

		// Emptied each time the view is created, so a recreated view does not show sources twice
		// once getSources adds them again.
		mSourceList.clear();
		mAdapter = new OptionConfigAdapter(mMainActivity, mSourceList);
		mAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's view tag holds the source id as text.
				if (v.getId() == R.id.ll_item) {
					// A tag that is not a number throws NumberFormatException here.
					long sourceId = Long.parseLong(v.getTag().toString());
					// When no loaded source has that id, nothing happens and the dialog stays
					// open; break stops at the first match, so with duplicate ids only the first
					// is handed over.
					for (OptionConfig option : mSourceList) {
						if (option.getId() == sourceId) {
							dismiss();
							listener.onSelectOption(option);
							break;
						}
					}
				}
			}
		});
		recyclerView.setAdapter(mAdapter);

		// Loading starts only after the adapter is attached, so the callback always finds mAdapter
		// set.
		getSources();
	}

	private void getSources() {
		// Check connection
		if (mMainActivity.isNetworkConnected()) {
			// Without a network no request is made: a toast appears and the list stays empty.
			mMainActivity.showLoading();

			OkHttpHelper.doGet("https://api.crm-backend.example/api/user/sources?token=" + AppManager.getPrefToken(), new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					mMainActivity.hideLoading();
					mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The overlay is hidden for success and error replies alike.
					mMainActivity.hideLoading();
					// Only a 200 reply is parsed; any other code passes its body to APIError,
					// which shows the server's error text or the connection message.
					if (response.code() == 200) {
						final String myResponse = response.body().string();
						MLog.log(1, TAG + " myResponse:" + myResponse);
						// The list is changed on the UI thread because the adapter reads it there.
						mMainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jsonObject = new JSONObject(myResponse);
									Type listType = new TypeToken<ArrayList<OptionConfig>>() {
									}.getType();
									// "sources" must hold an array of objects with id and title; a
									// missing key throws JSONException, which is caught below.
									List<OptionConfig> tempList = new Gson().fromJson(jsonObject.get("sources").toString(), listType);
									// Appends to what the list already holds.
									mSourceList.addAll(tempList);
									mAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
									mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
								}
							}
						});
					} else {
						String myResponse = response.body().string();
						mMainActivity.APIError(myResponse);
					}
				}
			});
		} else {
			mMainActivity.showToast(R.string.please_check_your_internet_connection);
		}
	}

	/**
	 * Must be called before show; the listener is an instance field, so a dialog the system
	 * restores has none.
	 */
	public void setListener(ListSourceListener listSourceListener) {
		listener = listSourceListener;
	}

	public interface ListSourceListener {

		void onSelectOption(OptionConfig option);
	}

}
