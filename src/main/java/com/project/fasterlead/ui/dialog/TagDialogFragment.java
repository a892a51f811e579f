/*
 * Shows the user's tags fetched from the server and hands back the one that is tapped. Each
 * onResume sets up the RecyclerView, empties mTagList, builds a TagAdapter over it and calls
 * getTags. getTags requests the tag list, parses its "tags" array with Gson, appends the result
 * and refreshes the adapter on the UI thread. Tapping a row finds the Tag whose id matches the
 * row's view tag, closes the dialog and passes that Tag to the listener. The activity is held in a
 * static field set by newInstance, and setListener must be called before the dialog is created.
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
import com.project.fasterlead.models.Tag;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.TagAdapter;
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

public class TagDialogFragment extends DialogFragment {

	private static final String TAG = "TagDialogFragment";
	/**
	 * Static, so it is shared by every instance and replaced by each newInstance call.
	 */
	private static MainActivity mMainActivity;
	private TagListener listener;

	RecyclerView recyclerView;
	TagAdapter mAdapter;
	/**
	 * This one list is handed to TagAdapter, filled by getTags, and searched when a row is tapped.
	 */
	List<Tag> mTagList = new ArrayList<Tag>();

	public TagDialogFragment() {
		// Required empty public constructor
	}

	public static TagDialogFragment newInstance(MainActivity mainActivity) {

		mMainActivity = mainActivity;
		TagDialogFragment fragment = new TagDialogFragment();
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

		View view = inflater.inflate(R.layout.dlg_tag, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView = view.findViewById(R.id.rv_select_tag);

		view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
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

		LinearLayoutManager layoutManager = new LinearLayoutManager(mMainActivity.getApplicationContext());
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		// The list is cleared before getTags appends to it, so resuming the dialog again does not
		// duplicate tags.
		mTagList.clear();
		mAdapter = new TagAdapter(mMainActivity, mTagList);
		mAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clicks from item rows count. The row's view tag holds the tag id as text,
				// for example "42" becomes 42L. The first Tag with that id is chosen; if none
				// matches, nothing happens and the dialog stays open.
				if (v.getId() == R.id.ll_item) {
					long tag_id = Long.parseLong(v.getTag().toString());
					for (Tag tag : mTagList) {
						if (tag.getId() == tag_id) {
							// The dialog closes first, then the chosen Tag goes to the listener.
							dismiss();
							listener.onSelectTag(tag);
							break;
						}
					}
				}
			}
		});
		recyclerView.setAdapter(mAdapter);

		getTags();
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
	 * Does nothing but show a toast when there is no connection; otherwise the loading indicator
	 * stays up until either callback runs.
	 */
	private void getTags() {
		// Check connection
		if (mMainActivity.isNetworkConnected()) {
			mMainActivity.showLoading();

			OkHttpHelper.doGet("https://api.service.example/api/" + "user/tags" + "?token=" + AppManager.getCurrentAccount().getToken(), new Callback() {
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
									Type listType = new TypeToken<ArrayList<Tag>>() {
									}.getType();
									// The reply must be an object whose "tags" key holds an array
									// of Tag objects. A missing key makes get throw JSONException,
									// which shows the connection-failed toast.
									List<Tag> tempList = new Gson().fromJson(jsonObject.get("tags").toString(), listType);
									mTagList.addAll(tempList);
									MLog.log(1, TAG + " mTagList:" + mTagList.size());
									mAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
									mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
								}
							}
						});
					} else {
						// On a non-200 status, the raw body is shown as the toast text.
						String myResponse = response.body().string();
						mMainActivity.showToast(myResponse);
					}
				}
			});
		} else {
			mMainActivity.showToast(R.string.please_check_your_internet_connection);
		}
	}

	public void setListener(TagListener tagListener) {
		listener = tagListener;
	}

	public interface TagListener {

		void onSelectTag(Tag tag);
	}

}
