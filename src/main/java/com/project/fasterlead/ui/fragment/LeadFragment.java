/*
 * Shows the leads screen as tabs over a ViewPager whose pages and titles come from
 * LeadPagerAdapter. On every resume it installs its own toolbar content: a menu button that
 * toggles the drawer and the leads title. It makes the toolbar visible and unlocks the drawer, the
 * reverse of what IntroFragment sets.
 */
package com.project.fasterlead.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.LeadPagerAdapter;
import com.project.fasterlead.ui.fragment.base.BaseFragment;

/**
 * The leads screen: follow up, won and dropped tabs.
 */
public class LeadFragment extends BaseFragment {
    private static final String TAG = "LeadFragment";

    private MainActivity mMainActivity;

    public LeadFragment(MainActivity mainActivity) {
        this.mMainActivity = mainActivity;
    }

    public LeadFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attached activity replaces whatever the constructor was given, so an instance the
        // system builds with the no-argument constructor also gets an activity.
        mMainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // getChildFragmentManager is used because the tab pages are fragments nested inside this
        // one.
        viewPager.setAdapter(new LeadPagerAdapter(getChildFragmentManager(), getResources(), mMainActivity));
        TabLayout tabs = view.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        customToolbar();
    }

    /**
     * Replaces whatever another screen put in the toolbar container with this view; removing the
     * old views first keeps one copy per resume instead of stacking them.
     */
    private void customToolbar() {
        View view = LayoutInflater.from(mMainActivity).inflate(R.layout.custom_toolbar_menu, mMainActivity.getLlToolbar(), false);
        Button btn_menu = view.findViewById(R.id.toolbar_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainActivity.getDrawer().isDrawerOpen())
                    mMainActivity.getDrawer().closeDrawer();
                else
                    mMainActivity.getDrawer().openDrawer();
            }
        });
        TextView tvTitle = view.findViewById(R.id.toolbar_title);
        tvTitle.setText(R.string.nav_lead);

        if (mMainActivity.getLlToolbar().getChildCount() > 0)
            mMainActivity.getLlToolbar().removeAllViews();
        mMainActivity.getToolbar().setVisibility(View.VISIBLE);
        mMainActivity.getLlToolbar().addView(view);
        mMainActivity.setDrawerLocked(false);
    }
}
