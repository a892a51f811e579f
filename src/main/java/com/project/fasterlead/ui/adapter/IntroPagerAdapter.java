/*
 * Pages through a fixed array of layout resource ids, inflating one layout per page into the
 * ViewPager container. Each page's View is also the key object returned from instantiateItem. That
 * is why isViewFromObject compares by identity, and why destroyItem casts the object back to a
 * View to remove it.
 */
package com.project.fasterlead.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IntroPagerAdapter extends PagerAdapter {

    private int[] mLayouts;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public IntroPagerAdapter(Context context, int[] layouts) {
        this.mContext = context;
        this.mLayouts = layouts;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the view is added to the container only once, by the addView
        // call below.
        View view = layoutInflater.inflate(mLayouts[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return mLayouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }
}
