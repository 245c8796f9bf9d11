/*
 * Pager adapter for the sales-history tabs, with one page per SalesHistoryPages constant and
 * titles resolved from string resources. Each page selection is passed to registered
 * OnPageSwipeListeners as a SalesHistoryPages value. The constructor sets itself as the pager's
 * adapter and installs the page-change listener, so constructing it fully wires the pager.
 */
package com.paypal.here.activities.saleshistory;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.paypal.here.domain.OnPageSwipeListener;
import com.paypal.here.ui.adapter.GenericPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SalesHistoryTabsAdapter extends GenericPagerAdapter {

    private final Context _context;
    private List<OnPageSwipeListener> _pageSwipeListeners;

    public SalesHistoryTabsAdapter(final Context context, final ViewPager viewPager) {
        super(viewPager);
        _context = context;
        // Created before the page-change listener is installed, because onPageSelected iterates
        // this list.
        _pageSwipeListeners = new ArrayList<OnPageSwipeListener>();
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Listeners are called in registration order, each receiving the page mapped from
                // the selected index.
                for(OnPageSwipeListener listener : _pageSwipeListeners)
                {
                    listener.onPageSelected(SalesHistoryPages.getPageBy(i));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public CharSequence getPageTitle(final int i) {
        return _context.getResources().getString(SalesHistoryPages.getPageBy(i).getTitle());
    }

    @Override
    public int getCount() {
        return SalesHistoryPages.values().length;
    }

    public void registerOnPageSwipeListener(OnPageSwipeListener listener)
    {
        // The duplicate check ensures a listener is notified once per selection, even if
        // registered twice.
        if(!_pageSwipeListeners.contains(listener)) {
            _pageSwipeListeners.add(listener);
        }
    }

    public void unregisterOnPageSwipeListener(OnPageSwipeListener listener)
    {
        // Removing a listener that was never registered leaves the list unchanged.
        _pageSwipeListeners.remove(listener);
    }

}
