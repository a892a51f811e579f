/*
 * Shows the technical support web page in a WebView and installs this screen's toolbar each time
 * the fragment resumes. onCreateView configures the WebView and loads the support URL. It then
 * sets a final WebViewClient that runs the page's clickFunction after each load and sends tel:
 * links to a helper client, which opens the dialer. The host MainActivity comes from the
 * constructor or from onAttach, and customToolbar uses it to fill the activity's toolbar container
 * and toggle its drawer.
 */
package com.project.fasterlead.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.IntroPagerAdapter;
import com.project.fasterlead.ui.fragment.base.BaseFragment;
import com.project.fasterlead.utils.MLog;

public class SupportFragment extends BaseFragment {
    private static final String TAG = "SupportFragment";

    private WebView webView;

    IntroPagerAdapter mIntroPagerAdapter;
    public MainActivity mMainActivity;
    private TextView[] dots;
    private int[] layouts;


    /**
     * onAttach overwrites the activity stored here with the context the fragment is attached to.
     */
    public SupportFragment(MainActivity activity) {
        MLog.log(1, "SupportFragment SupportFragment()");
        mMainActivity = activity;
    }

    /**
     * The system recreates a fragment through a public no-argument constructor, so this one must
     * stay; onAttach then supplies the activity.
     */
    public SupportFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity.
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

    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstaceState) {
        View view = inflate.inflate(R.layout.fragment_support, container, false);
        WebView webView = view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);

        // JavaScript is needed for the clickFunction call made after each page load.
        webView.getSettings().setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);

        settings.setAllowContentAccess(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Together with the wide viewport, overview mode zooms out until the page's full width
        // fits the view.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);


        webView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        // This client only applies until the second setWebViewClient call below replaces it.
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps navigation inside the
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        // A chrome client gets no link callbacks, so this handler is a WebViewClient that the
        // client set after loadUrl hands phone links to.
        final WebViewClient links = new WebViewClient() {

            // Only the client below calls this, and it passes tel: URLs only, so in practice just
            // the first branch runs.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            /*
               Handling telephone call
              */
                if (url.startsWith("tel:")) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (Uri.parse(url).getHost().endsWith("google.com")) {
                    return true;
                } else {
                   /*
                   Handling browser call
                    */
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return false;
                }
            }
        };
        // A plain WebChromeClient with no callbacks overridden.
        webView.setWebChromeClient(new WebChromeClient());

        // The address is built by OkHttpHelper.target. The load starts here, but its callbacks
        // arrive only after onCreateView returns, so they go to the client set next.
        webView.loadUrl(OkHttpHelper.target("https://api.service.example//support/").toString());

        // Once the page has loaded, trigger its click handler
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For "tel:123" the helper starts the dialer and returns true, so the WebView
                // stays on the page. Any other URL yields false, and the WebView loads it itself.
                return url.startsWith("tel:") && links.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String Url) {
                // This runs after every page that finishes loading in this view, including later
                // navigations, not just the first load.
                view.loadUrl("javascript:clickFunction()");
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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
        // The toolbar is rebuilt on each resume so it shows this screen's header even after
        // another screen replaced it.
        customToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void customToolbar() {
        // When no activity is known yet, the toolbar is left as it is.
        if (mMainActivity != null) {
            // Inflated against the toolbar container so it gets the right layout params, but not
            // attached; it is added after the old contents are removed.
            View view = LayoutInflater.from(mMainActivity).inflate(R.layout.custom_toolbar_menu, mMainActivity.getLlToolbar(), false);
            Button btn_menu = view.findViewById(R.id.toolbar_menu);
            btn_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the drawer: an open drawer closes, a closed one opens.
                    if (mMainActivity.getDrawer() != null) {
                        if (mMainActivity.getDrawer().isDrawerOpen())
                            mMainActivity.getDrawer().closeDrawer();
                        else {
                            mMainActivity.getDrawer().openDrawer();
                        }
                    }

                }
            });

            TextView tvTitle = view.findViewById(R.id.toolbar_title);
            tvTitle.setText(mMainActivity.getResources().getString(R.string.techsupport));
            tvTitle.setText(mMainActivity.getResources().getString(R.string.techSyn));

            // Removes the previous screen's toolbar views so only this one remains.
            if (mMainActivity.getLlToolbar().getChildCount() > 0)
                mMainActivity.getLlToolbar().removeAllViews();

            mMainActivity.getToolbar().setVisibility(View.VISIBLE);

            mMainActivity.getLlToolbar().addView(view);
            // Unlocks the drawer so it can also be swiped open on this screen.
            mMainActivity.setDrawerLocked(false);

        }
    }
}
