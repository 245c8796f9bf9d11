/*
 * Shows the tablet sales screens as fragments inside the sales activity container, and passes
 * every navigation request to a wrapped controller. Each show call gets a cached fragment from the
 * nested FragmentProvider and swaps it into the container. The single sales history fragment is
 * reused across all four pages: before each swap it is switched to the requested page and given
 * this controller as its swipe listener. Swipes come back through onPageSelected, which tells the
 * view which page is now current so the view can update its selection.
 */
package com.paypal.here.activities.salesactivity;

import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.paypal.here.R;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryController;
import com.paypal.here.activities.saleshistory.SalesHistoryController;
import com.paypal.here.activities.saleshistory.SalesHistoryPages;
import com.paypal.here.domain.OnPageSwipeListener;

import java.util.HashMap;
import java.util.Map;

public class MultiPaneSalesActivityController extends ContextWrapper
        implements SalesActivity.Controller, OnPageSwipeListener {

    /**
     * Sections that can own a fragment; the ordinal is the section's numeric value.
     */
    static enum Sections {

        SalesHistory, TransferFunds, MerchantReports;

        /**
         * Finds the section by ordinal, so 0 gives SalesHistory and 2 gives MerchantReports; any
         * other value, such as 3 or -1, throws IllegalArgumentException.
         */
        public static Sections getBy(int sectionValue) {

            for (Sections section : Sections.values()) {
                if (section.ordinal() == sectionValue) return section;
            }
            throw new IllegalArgumentException("Unknown section for ordinal " + sectionValue);
        }
    }

    /**
     * One provider per controller instance, so fragments are cached for the life of this
     * controller and are not shared between controllers.
     */
    private final FragmentProvider INSTANCE = new FragmentProvider();
    private final ActionBarActivity _base;

    /**
     * Receives every goTo and back request, so screen-to-screen navigation works the same as on a
     * handheld.
     */
    private final SalesActivity.Controller _delegate;
    private final SalesActivity.View _view;

    private final FragmentManager _fragmentManager;

    /**
     * Navigation is delegated to the given controller; the sales history and sales report
     * sections are shown as fragments in the sales activity container.
     */
    public MultiPaneSalesActivityController(ActionBarActivity base, SalesActivity.Controller delegate, SalesActivity.View view) {

        // The base activity becomes this wrapper's context.
        super(base);
        _base = base;
        _delegate = delegate;
        _view = view;
        // Fetched once here; every later fragment swap goes through this manager.
        _fragmentManager = _base.getSupportFragmentManager();
    }

    @Override
    public void onBackPressed() {

        _delegate.onBackPressed();
    }

    @Override
    public void goToTransferFunds() {

        _delegate.goToTransferFunds();
    }

    @Override
    public void goToSalesHistory() {

        _delegate.goToSalesHistory();
    }

    @Override
    public void goToSalesDetail() {

        _delegate.goToSalesDetail();
    }

    @Override
    public void goToSalesReports() {

        _delegate.goToSalesReports();
    }

    @Override
    public void showAllSalesHistory() {

        final SalesHistoryController fragment = (SalesHistoryController)
                INSTANCE.getSalesHistoryFragment(this, SalesHistoryPages.ALL);

        // Replaces whatever is in the container. Keeping the swap off the back stack means Back
        // does not step through earlier pages and goes straight to onBackPressed.
        _fragmentManager.beginTransaction()
                .replace(R.id.sales_activity_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void showSavedSalesHistory() {

        final SalesHistoryController fragment = (SalesHistoryController)
                INSTANCE.getSalesHistoryFragment(this, SalesHistoryPages.SAVED);

        _fragmentManager.beginTransaction()
                .replace(R.id.sales_activity_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void showPendingSalesHistory() {

        final SalesHistoryController fragment = (SalesHistoryController)
                INSTANCE.getSalesHistoryFragment(this, SalesHistoryPages.PENDING);

        _fragmentManager.beginTransaction()
                .replace(R.id.sales_activity_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void showPaidSalesHistory() {

        // Paid is the page the presenter opens first on tablets.
        final SalesHistoryController fragment = (SalesHistoryController)
                INSTANCE.getSalesHistoryFragment(this, SalesHistoryPages.PAID);

        _fragmentManager.beginTransaction()
                .replace(R.id.sales_activity_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void showSalesReports() {

        // The reports fragment is created on first use and the same instance is reused after that.
        final MerchantSalesSummaryController fragment =
                (MerchantSalesSummaryController) INSTANCE.getFragment(Sections.MerchantReports);

        _fragmentManager
                .beginTransaction()
                .replace(R.id.sales_activity_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    /**
     * Matches by position rather than by identity, so any page whose position equals a history
     * page counts as that page. A position that matches none of the four is ignored.
     */
    @Override
    public void onPageSelected(SwipePages selectedSection) {

        if (SalesHistoryPages.ALL.getPosition() == selectedSection.getPosition()) {
            _view.onSalesHistoryAll();

        } else if (SalesHistoryPages.PAID.getPosition() == selectedSection.getPosition()) {
            _view.onSalesHistoryPaid();

        } else if (SalesHistoryPages.SAVED.getPosition() == selectedSection.getPosition()) {
            _view.onSalesHistorySaved();

        } else if (SalesHistoryPages.PENDING.getPosition() == selectedSection.getPosition()) {
            _view.onSalesHistoryPending();
        }
    }

    // creates each section's fragment once and reuses it afterwards
    static class FragmentProvider {

        /**
         * Keyed by section; each section has at most one fragment for the life of the provider.
         */
        private Map<Sections, Fragment> _fragmentList = new HashMap<Sections, Fragment>();

        private FragmentProvider() {
        }

        /**
         * Returns the cached fragment or creates it on first request. Only SalesHistory and
         * MerchantReports can be created; TransferFunds reaches the IllegalStateException branch.
         */
        public Fragment getFragment(Sections section) {

            final Fragment fragment;

            if (_fragmentList.containsKey(section)) {
                fragment = _fragmentList.get(section);

            } else {

                if (Sections.SalesHistory.equals(section)) {
                    fragment = new SalesHistoryController();
                    _fragmentList.put(Sections.SalesHistory, fragment);

                } else if (Sections.MerchantReports.equals(section)) {
                    fragment = new MerchantSalesSummaryController();
                    _fragmentList.put(Sections.MerchantReports, fragment);

                } else {
                    throw new IllegalStateException("Impossible code path reached!");
                }
            }
            return fragment;
        }

        // returns the sales history fragment set to the given page and listener
        public Fragment getSalesHistoryFragment(OnPageSwipeListener listener, SalesHistoryPages section) {

            // The cast holds because SalesHistory is only ever mapped to a SalesHistoryController.
            final SalesHistoryController fragment = (SalesHistoryController) getFragment(Sections.SalesHistory);
            fragment.showPage(section);
            // The listener is set on every call, so the last caller receives the swipe callbacks.
            fragment.setOnPageChangeListener(listener);
            return fragment;
        }
    }
}
