/*
 * Looks up the summary fragment by its class's simple name and adds it to the content view only
 * when none is found. An activity recreated after a configuration change therefore reuses the
 * fragment that the fragment manager restored, instead of adding a second one.
 */
package com.paypal.here.activities.merchantreports.salessummary;

import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

/**
 * Merchant Sales Summary Report activity
 * Hosts the sales summary fragment under a back-title action bar
 */

public class MerchantSalesSummaryReportActivity extends PPHActivity<MerchantSalesSummaryReportModel>
{
    /**
     * Kept so that onBackPressed can reach the fragment, which gets no back callback of its own.
     */
    private MerchantSalesSummaryController _merchantSalesSummaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBarFactory.createBackTitle(this,
                getString(R.string.Menu_sales_reports),
                getSupportActionBar());

        _merchantSalesSummaryFragment = (MerchantSalesSummaryController) getSupportFragmentManager()
                .findFragmentByTag(MerchantSalesSummaryController.class.getSimpleName());
        if(_merchantSalesSummaryFragment == null)
        {
            _merchantSalesSummaryFragment = new MerchantSalesSummaryController();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content,
                            _merchantSalesSummaryFragment,
                            MerchantSalesSummaryController.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The fragment handles back, which cancels report calls, before super finishes the
        // activity. The slide-out transition is set afterwards because overridePendingTransition
        // applies to the finish just requested.
        if(_merchantSalesSummaryFragment != null)
        {
            _merchantSalesSummaryFragment.onBackPressed();
        }

        super.onBackPressed();

        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }
}
