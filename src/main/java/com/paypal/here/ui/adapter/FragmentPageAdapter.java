package com.paypal.here.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, in the order they are added.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> _fragments = new ArrayList<Fragment>();

    public FragmentPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Pages may be added after the adapter is set on its pager.
     */
    public void addFragment(Fragment fragment) {
        _fragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }
}
