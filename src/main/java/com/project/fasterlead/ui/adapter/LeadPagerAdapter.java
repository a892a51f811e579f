/*
 * Supplies the three lead tabs to a ViewPager: position 0 is follow-up, 1 is won and 2 is dropped.
 * Each tab is a fragment built with the hosting MainActivity and titled from a string resource.
 * getItem, getPageTitle and getCount must stay in step, because the count of 3 decides which
 * positions the pager asks for. FragmentPagerAdapter keeps the fragments it creates in the
 * FragmentManager, so getItem runs only when a page's fragment does not already exist there.
 */
package com.project.fasterlead.ui.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.project.fasterlead.R;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.fragment.lead.DroppedFragment;
import com.project.fasterlead.ui.fragment.lead.FollowUpFragment;
import com.project.fasterlead.ui.fragment.lead.WonFragment;

public class LeadPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = LeadPagerAdapter.class.getSimpleName();

    private final Resources mResources;
    private MainActivity mMainActivity;

    public LeadPagerAdapter(FragmentManager fm, Resources resources, MainActivity activity) {
        super(fm);
        mResources = resources;
        mMainActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FollowUpFragment.newInstance(mMainActivity);
            case 1:
                return WonFragment.newInstance(mMainActivity);
            case 2:
                return DroppedFragment.newInstance(mMainActivity);
            // The pager does not request positions outside 0 to 2 while getCount returns 3.
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mResources.getString(R.string.follow_up);
            case 1:
                return mResources.getString(R.string.won);
            case 2:
                return mResources.getString(R.string.dropped);
            // The titles use the same position order as getItem, so the tab label and its fragment
            // match.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
