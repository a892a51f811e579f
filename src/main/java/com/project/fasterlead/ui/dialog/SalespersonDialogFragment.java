/*
 * Fetches the salespersons from the server and shows them in a dialog list that the search field
 * filters as the user types; the tapped one goes to the listener. newInstance stores the activity
 * statically. onViewCreated empties mSalespersonList, wraps it in a SalespersonAdapter, wires the
 * click and text listeners and starts getSalespersons. The network callback appends to that same
 * list on the main thread, and the adapter's filter decides which items are shown.
 */
package com.project.fasterlead.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.fasterlead.R;
import com.project.fasterlead.models.Salesperson;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.SalespersonAdapter;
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
 * Dialog listing the salespersons from the server, narrowed by the search field. Tapping one
 * closes the dialog and hands that Salesperson to the listener.
 */
public class SalespersonDialogFragment extends DialogFragment {

	private static final String TAG = "SalespersonDialogFragment";
	/**
	 * Static and shared: whichever newInstance call ran last supplies the activity for every
	 * instance.
	 */
	private static MainActivity mMainActivity;
	private SalespersonListener listener;

	RecyclerView recyclerView;
	EditText search;
	SalespersonAdapter mAdapter;
	// An ArrayList, because SalespersonAdapter's filter casts its results to one.
	ArrayList<Salesperson> mSalespersonList = new ArrayList<Salesperson>();

	public SalespersonDialogFragment() {
		// Required empty public constructor
	}

	public static SalespersonDialogFragment newInstance(MainActivity mainActivity) {

		mMainActivity = mainActivity;
		SalespersonDialogFragment fragment = new SalespersonDialogFragment();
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

		View view = inflater.inflate(R.layout.dlg_salesperson, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView = view.findViewById(R.id.rv_salesperson);
		recyclerView.setLayoutManager(new LinearLayoutManager(mMainActivity.getApplicationContext()));

		// Cleared on each view creation, so a recreated view does not show an earlier fetch's
		// entries again once new results are appended.
		mSalespersonList.clear();
		mAdapter = new SalespersonAdapter(mMainActivity, mSalespersonList);
		mAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's view tag holds the salesperson id as text.
				if (v.getId() == R.id.ll_item) {
					long salespersonId = Long.parseLong(v.getTag().toString());
					// The lookup runs over the full list, not the filtered rows, so a tapped row
					// resolves by its id whatever the current filter is.
					for (Salesperson salesperson : mSalespersonList) {
						if (salesperson.getId() == salespersonId) {
							dismiss();
							// The dialog is dismissed first; the listener must already be set
							// through setListener, since it is called without a null check.
							listener.onSelectSalesperson(salesperson);
							break;
						}
					}
				}
			}
		});
		recyclerView.setAdapter(mAdapter);

		search = view.findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including deleting down to an empty string; what an empty
				// query shows is decided by the adapter's filter.
				mAdapter.getFilter().filter(s.toString());
			}
		});

		getSalespersons();
	}

	/**
	 * With no connection, only a toast is shown and the list stays empty. Otherwise it sends a GET
	 * with the saved token as a query parameter. A failure shows a toast, a non-200 body goes to
	 * MainActivity.APIError, and a 200 body is parsed on the main thread.
	 */
	private void getSalespersons() {
		// Check connection
		if (mMainActivity.isNetworkConnected()) {
			mMainActivity.showLoading();

			OkHttpHelper.doGet("https://api.crm-backend.example/api/user/salespersons?token=" + AppManager.getPrefToken(), new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					mMainActivity.hideLoading();
					mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					mMainActivity.hideLoading();
					if (response.code() == 200) {
						// The body is read here on the callback thread and handed to the
						// main-thread Runnable as a final string, since an OkHttp body can be
						// consumed only once.
						final String myResponse = response.body().string();
						MLog.log(1, TAG + " myResponse:" + myResponse);
						mMainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jsonObject = new JSONObject(myResponse);
									Type listType = new TypeToken<ArrayList<Salesperson>>() {
									}.getType();
									// Expects a JSON object with a "salespersons" array; a missing
									// key throws JSONException and shows the connection-failed
									// toast.
									List<Salesperson> tempList = new Gson().fromJson(jsonObject.get("salespersons").toString(), listType);
									mSalespersonList.addAll(tempList);
									mAdapter.notifyDataSetChanged();
									// Text typed before the list arrived is applied again.
									if (!search.getText().toString().isEmpty())
										mAdapter.getFilter().filter(search.getText().toString());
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

	public void setListener(SalespersonListener salespersonListener) {
		listener = salespersonListener;
	}

	public interface SalespersonListener {

		void onSelectSalesperson(Salesperson salesperson);
	}

}
