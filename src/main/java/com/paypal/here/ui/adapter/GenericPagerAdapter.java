/*
 * Shows views kept in a SparseArray as ViewPager pages. The constructor attaches the adapter to
 * its pager, and addTab stores or replaces a view and then refreshes the pager. Pages follow the
 * order of their keys.
 */
package com.paypal.here.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of ready-made views, each put at a fixed position. The adapter sets itself on its pager.
 */
public class GenericPagerAdapter extends PagerAdapter {

    private final ViewPager _viewPager;
    private final SparseArray<View> _tabs = new SparseArray<View>();

    public GenericPagerAdapter(ViewPager viewPager) {
        _viewPager = viewPager;
        _viewPager.setAdapter(this);
    }

    /**
     * Puts the view at the position, replacing the view that was there.
     */
    public void addTab(View view, int position) {
        _tabs.put(position, view);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _tabs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // valueAt takes an index, not a key; with views put at 0 and 2, page 1 shows the view put
        // at 2.
        View view = _tabs.valueAt(position);
        // A view can have only one parent, so it is taken out of any other parent before it is
        // added to the pager.
        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = _tabs.indexOfValue((View) object);
        // Views no longer in the array get POSITION_NONE, so the pager removes their pages on
        // refresh.
        return index < 0 ? POSITION_NONE : index;
    }
}
