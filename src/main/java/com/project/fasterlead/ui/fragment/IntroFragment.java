/*
 * Runs the first-start intro: a ViewPager of three slide layouts, a row of dots marking the
 * current slide, and Next and Skip buttons. Changing page redraws the dots and turns Next into the
 * start label on the last slide. Next past the last slide, or Skip, records the intro as seen in
 * AppManager and swaps in LoginFragment. While the intro is shown the toolbar is hidden and the
 * drawer is locked.
 */
package com.project.fasterlead.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.adapter.IntroPagerAdapter;
import com.project.fasterlead.ui.fragment.base.BaseFragment;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.MLog;

/**
 * The intro slides shown on the first start; their end marks the intro seen and opens the login.
 */
public class IntroFragment extends BaseFragment {
    private static final String TAG = "IntroFragment";

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button btnNext;

    IntroPagerAdapter mIntroPagerAdapter;
    public MainActivity mMainActivity;
    private TextView[] dots;
    /**
     * Slide order and count: the number of dots, the last-slide check and Next's bound all use
     * layouts.length.
     */
    private int[] layouts = {R.layout.intro_slide1, R.layout.intro_slide2, R.layout.intro_slide3};

    /**
     * The app uses this constructor when it creates the screen; the no-argument one is for the
     * system, and onAttach sets mMainActivity from the attached context in both cases.
     */
    public IntroFragment(MainActivity activity) {
        MLog.log(1, "IntroFragment IntroFragment()");
        mMainActivity = activity;
    }

    public IntroFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        dotsLayout = view.findViewById(R.id.layout_dots);
        btnNext = view.findViewById(R.id.btn_next);
        Button btnSkip = view.findViewById(R.id.btn_skip);

        mIntroPagerAdapter = new IntroPagerAdapter(mMainActivity, layouts);
        viewPager.setAdapter(mIntroPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
                btnNext.setText(position == layouts.length - 1 ? R.string.intro_start : R.string.intro_next);
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIntro();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 slides, Next on index 1 moves to index 2; on index 2, next is 3, which is
                // not below 3, so the intro ends.
                int next = viewPager.getCurrentItem() + 1;
                if (next < layouts.length)
                    viewPager.setCurrentItem(next);
                else
                    finishIntro();
            }
        });

        // The page listener fires only on a change, so the first page's dots are drawn here.
        addBottomDots(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMainActivity.getToolbar().setVisibility(View.GONE);
        mMainActivity.setDrawerLocked(true);
    }

    private void addBottomDots(int currentPage) {
        // Rebuilds every dot on each call: it clears the layout, then adds one bullet per slide,
        // dark gray for the current page and light gray for the rest.
        dots = new TextView[layouts.length];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(mMainActivity);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(i == currentPage ? Color.DKGRAY : Color.LTGRAY);
            dotsLayout.addView(dots[i]);
        }
    }

    private void finishIntro() {
        AppManager.setPrefIntro(true);
        mMainActivity.showFragment(new LoginFragment(mMainActivity));
    }
}
