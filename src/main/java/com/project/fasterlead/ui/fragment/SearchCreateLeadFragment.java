/*
 * Lists the user's leads and lets them search by name or start a new lead from the typed text.
 * Each resume installs a custom toolbar whose search box, on every edit, filters the current
 * adapter and re-queries the leads endpoint with that keyword. The same text is kept in mFullname
 * for the create-lead button. getLeads replaces the adapter on each call, and when a reply reaches
 * the UI thread it refills the shared mLeadsList only if that adapter is still current. Tapping a
 * row opens that lead's detail screen.
 */
package com.project.fasterlead.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.fasterlead.R;
import com.project.fasterlead.models.Leads;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.SearchCreateLeadAdapter;
import com.project.fasterlead.ui.fragment.base.BaseFragment;
import com.project.fasterlead.ui.fragment.lead.LeadDetailFragment;
import com.project.fasterlead.ui.fragment.lead.NewLeadFragment;
import com.project.fasterlead.utils.AppManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCreateLeadFragment extends BaseFragment {
	   private static final String TAG = "SearchCreateLeadFragment";

	   private MainActivity mMainActivity;

	   /**
	    * Package-private and never assigned in this class, so these views must be set from
	    * elsewhere in the package before onViewCreated runs.
	    */
	   RecyclerView rv_leads;
	    SwipeRefreshLayout swipe_leads;
	   TextView tv_create_lead;
	    LinearLayout ll_create_lead;
	   SearchCreateLeadAdapter mAdapter;
	   /**
	    * A single list shared by every adapter that getLeads creates; each successful reply clears
	    * and refills it in place.
	    */
	   private List<Leads> mLeadsList = new ArrayList<>();

	   /**
	    * The current search text, or empty when there is none; passed to NewLeadFragment when the
	    * create row is tapped.
	    */
	   private String mFullname = "";

	   public SearchCreateLeadFragment() {
	           // Required empty public constructor
	   }

	   public SearchCreateLeadFragment(MainActivity mainActivity) {
	      mMainActivity = mainActivity;
	   }

	   @Override
	   public void onAttach(Context context) {
	       super.onAttach(context);
	       // Overrides any activity passed to the constructor, and throws ClassCastException if
	       // the host is not a MainActivity.
	       mMainActivity = (MainActivity) context;
	   }


		 @Override
		 public void onSaveInstanceState(Bundle outState) {
			 super.onSaveInstanceState(outState);
		 }

		 @Override
		   public void onViewStateRestored(Bundle savedInstanceState) {
			      super.onViewStateRestored(savedInstanceState);
		   }

		   @Override
		   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		     // Inflate the layout for this fragment
		       View view = inflater.inflate(R.layout.fragment_search_create_lead, container, false);
		        return view;
		   }

		   @Override
		   public void onViewCreated(View view, Bundle savedInstanceState) {
		        super.onViewCreated(view, savedInstanceState);

				   // Pull to refresh only stops the spinner through loadRecyclerView; it does not
				   // fetch again.
				   swipe_leads.setOnRefreshListener(
						   new SwipeRefreshLayout.OnRefreshListener() {
							   @Override
							   public void onRefresh() {
								   loadRecyclerView();
							   }
						   }
				   );

				   // Configure the refreshing colors
				   swipe_leads.setColorSchemeResources(
						   android.R.color.holo_blue_bright,
						   android.R.color.holo_green_light,
						   android.R.color.holo_orange_light,
						   android.R.color.holo_red_light);
		    }

		   @Override
		   public void onDestroyView() {
		     super.onDestroyView();

		   }

		   @Override
		   public void onPause() {
		     super.onPause();
 		  }

		   @Override
		   public void onResume() {
		     super.onResume();
		     customToolbar();

				// Starts an unfiltered fetch. getLeads returns at once, and its callback hides the
				// indicator again when the reply or failure arrives.
				mMainActivity.showLoading();
				getLeads("");
			   	mMainActivity.hideLoading();
		   }

		   @Override
		   public void onDestroy() {
		     super.onDestroy();
	    }

		   @Override
		   public void onActivityResult(int requestCode, int resultCode, Intent data) {
		      super.onActivityResult(requestCode, resultCode, data);
		   }

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		/**
		 * Passes the current search text, or empty when there is none, to the new-lead screen.
		 */
		public void onCreateLeadClicked(View view)  {
			mMainActivity.push(new NewLeadFragment(mMainActivity, mFullname));
		}

	  private void customToolbar() {
		  // Does nothing while no activity is known.
		  if (mMainActivity != null) {
			  // A fresh toolbar view is inflated on every resume and replaces whatever the
			  // activity's toolbar container held.
			  View viewToolbar = LayoutInflater.from(mMainActivity).inflate(R.layout.custom_toolbar_search_create, mMainActivity.getLlToolbar(), false);
			  final LinearLayout ll_toolbar_search = viewToolbar.findViewById(R.id.ll_toolbar_search);
			  final TextView toolbar_title = viewToolbar.findViewById(R.id.toolbar_title);
			  final EditText et_toolbar_search = viewToolbar.findViewById(R.id.et_toolbar_search);
			  final Button toolbar_search = viewToolbar.findViewById(R.id.toolbar_search);
			  final Button toolbar_back = viewToolbar.findViewById(R.id.toolbar_back);
			  final Button toolbar_menu = viewToolbar.findViewById(R.id.toolbar_menu);
			  final Button bt_toolbar_search_clear = viewToolbar.findViewById(R.id.bt_toolbar_search_clear);

			  toolbar_title.setText(mMainActivity.getResources().getString(R.string.nav_search_create_lead));

			  //Click menu
			  toolbar_menu.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  if (mMainActivity.getDrawer() != null) {
						  if (mMainActivity.getDrawer().isDrawerOpen()) {
							  //If drawer open, close it
							  mMainActivity.getDrawer().closeDrawer();
						  } else {
							  //If drawer close, open it
							  mMainActivity.getDrawer().openDrawer();
						  }
					  }
				  }
			  });

			  //click search
			  final View.OnClickListener searchClickListener;
			  toolbar_search.setOnClickListener(searchClickListener = new View.OnClickListener() {
				  @Override
				  public void onClick(View view) {
					  // Search mode shows the empty search box and the back button, and hides the
					  // menu, the search button and the title.
					  ll_toolbar_search.setVisibility(View.VISIBLE);
					  et_toolbar_search.setText("");
					  toolbar_menu.setVisibility(View.GONE);
					  toolbar_back.setVisibility(View.VISIBLE);

					  toolbar_search.setVisibility(View.GONE);
					  toolbar_title.setVisibility(View.GONE);
				  }
			  });

			  //click btnBack
			  toolbar_back.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View view) {
					  ll_toolbar_search.setVisibility(View.GONE);
					  // Clearing the text here also fires afterTextChanged below, which resets the
					  // create label and fetches all leads.
					  et_toolbar_search.setText("");
					  toolbar_menu.setVisibility(View.VISIBLE);
					  toolbar_back.setVisibility(View.GONE);

					  toolbar_search.setVisibility(View.VISIBLE);
					  toolbar_title.setVisibility(View.VISIBLE);

					  AppManager.hideKeyboard(mMainActivity);
				  }
			  });

			  //click search
			  toolbar_search.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View view) {
					  ll_toolbar_search.setVisibility(View.VISIBLE);
					  et_toolbar_search.setText("");
					  toolbar_menu.setVisibility(View.GONE);
					  toolbar_back.setVisibility(View.VISIBLE);

					  toolbar_search.setVisibility(View.GONE);
					  toolbar_title.setVisibility(View.GONE);
				  }
			  });

			  //Clear text input
			  bt_toolbar_search_clear.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View view) {
					  // setText triggers afterTextChanged, so the list is also fetched again
					  // without a keyword.
					  et_toolbar_search.setText("");

					  //Display text
					  tv_create_lead.setText(mMainActivity.getResources().getString(R.string.create_new_lead));
					  mFullname = "";
				  }
			  });

			  //Filter recyclerview
			  et_toolbar_search.addTextChangedListener(new TextWatcher() {
				  @Override
				  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				  }

				  @Override
				  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				  }

				  @Override
				  public void afterTextChanged(Editable editable) {
					  // Every edit, including clearing the box, filters the current adapter and
					  // then starts a new server query.
					  mAdapter.getFilter().filter(editable.toString());
					  if (!TextUtils.isEmpty(editable.toString())) {
						  // For example, typing Ann sets the button text to the create string
						  // followed by "Ann" in quotes and queries with keyword Ann.
						  mFullname = editable.toString();
						  //Display text
						  tv_create_lead.setText(mMainActivity.getResources().getString(R.string.create) + " \"" + mFullname + "\"");

						  swipe_leads.setRefreshing(false);
							getLeads(mFullname);

					  } else {
						  //Display text
						  tv_create_lead.setText(mMainActivity.getResources().getString(R.string.create_new_lead));
						  mFullname = "";
						  getLeads("");
					  }
				  }
			  });

			  //let's set ActionBar to custom_toolbar
			  if (mMainActivity.getLlToolbar().getChildCount() > 0) {
				  mMainActivity.getLlToolbar().removeAllViews();
			  }
			  mMainActivity.getToolbar().setVisibility(View.VISIBLE);
			  mMainActivity.getLlToolbar().addView(viewToolbar);
			  mMainActivity.setDrawerLocked(false);
		  }
	   }

   /**
    * Rebuilds the layout manager and adapter on every call before the request goes out, so the
    * list shows the current mLeadsList contents until the reply lands. Without a network, only a
    * toast is shown and nothing is rebuilt.
    */
   private void getLeads(String keyword) {
		if (mMainActivity.isNetworkConnected()) {
			LinearLayoutManager manager = new LinearLayoutManager(mMainActivity.getApplicationContext());
			rv_leads.setHasFixedSize(true);
			rv_leads.setLayoutManager(manager);

			mAdapter = new SearchCreateLeadAdapter(mMainActivity, mLeadsList);
			mAdapter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.ll_item) {
						// Rows carry the lead id as their tag, and it is parsed as a long, so a
						// non-numeric tag throws NumberFormatException.
						long id = Long.parseLong(v.getTag().toString());

						mMainActivity.push(new LeadDetailFragment(mMainActivity, id, LeadDetailFragment.ACTION_NONE));
					}
				}
			});
			rv_leads.setAdapter(mAdapter);
			// A reply that arrives after a newer request has replaced the adapter is dropped.
			final SearchCreateLeadAdapter adapter = mAdapter;

			// The keyword is URL-encoded, so "Ann Lee" is sent as Ann%20Lee; the token comes from
			// the account AppManager currently holds.
			String url = "https://api.sample-host.example/api/user/leads" + "?token=" + AppManager.getCurrentAccount().getToken() + "&status=100&type=1,2,3&keyword=" + Uri.encode(keyword);
			OkHttpHelper.doGet(url, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					mMainActivity.hideLoading();
					mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Hidden before the status check, so both success and error replies clear the
					// indicator.
					mMainActivity.hideLoading();

					if (response.code() == 200) {
						final String myResponse = response.body().string();

						mMainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (adapter != mAdapter)
									return;
								try {
									JSONObject json = new JSONObject(myResponse);

									Type listType = new TypeToken<ArrayList<Leads>>() {}.getType();
									// Gson parses the reply's leads field as a list; a reply
									// without that field throws JSONException and shows the
									// connection toast.
									List<Leads> lstLeads = new Gson().fromJson(json.get("leads").toString(), listType);

									// Cleared and refilled in place, so the list object handed to
									// the adapter stays the same one.
									mLeadsList.clear();
									mLeadsList.addAll(lstLeads);

									mAdapter.notifyDataSetChanged();

								} catch (JSONException e) {
									e.printStackTrace();
									mMainActivity.showToast(R.string.the_connection_to_the_server_failed);
								}
							}
						});
					} else {
						// Replies other than 200 go to the activity's APIError with the raw body,
						// and the list is left unchanged.
						final String errorBody = response.body().string();
						mMainActivity.APIError(errorBody);
					}
				}
			});
		} else {
			mMainActivity.showToast(R.string.please_check_your_internet_connection);
		}
	}

	private void loadRecyclerView() {
		// Only ends the refresh animation; the list is not reloaded here.
		swipe_leads.setRefreshing(false);
	}
}
