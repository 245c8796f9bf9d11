/*
 * Shows a three-page "what's new" carousel in a dialog template: a title page, then two
 * image-and-message pages, with a circle indicator. On the first pre-draw pass, the pager's height
 * is set to the title page's measured content height. Each page reached through the indicator is
 * logged by name. The footer shows Next on every page except the last, and OK on the last page.
 * Back does nothing, so only the close and OK buttons finish the activity.
 */
package com.paypal.here.activities.whatsnew;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.ui.adapter.FragmentPageAdapter;
import com.paypal.here.ui.views.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.List;

public class WhatsNewActivity extends PPHActivity implements FPTIInstrumentation {

    /**
     * The first page's view is logged directly at the end of onCreate, using this index.
     */
    private static final int START_INDEX = 0;

    private ViewPager _pager;
    private Button _nextButton;
    private Button _okButton;
    private FragmentPageAdapter _adapter;
    /**
     * Page names in pager order. onPageSelected indexes this list by position, so it must have one
     * entry for each fragment added in buildPageFragments.
     */
    private final List<Pages> PAGE_NAMES = Arrays.asList(Pages.WhatsNewOne,
            Pages.WhatsNewTwo, Pages.WhatsNewThree);
    private WhatsNewTitleFragment _whatsNewTitleFragment;
    /**
     * Lets ViewPagerLayoutListener resize the pager only on its first call.
     */
    private boolean _pagerHeightSet = false;
    private TrackingServiceDispatcher _trackingServiceDispatcher;
    private IMerchantService _merchantService;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_template_dialog);
        ViewStub contentStub = (ViewStub) findViewById(R.id.content_stub);
        contentStub.inflate(R.layout.layout_whats_new_view_pager);

        // The listener stays registered on the content view and runs before every draw, so the
        // flag is what limits the resize to one pass.
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnPreDrawListener(
                new ViewPagerLayoutListener());

        _pager = (ViewPager) findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        ImageButton closeButton = (ImageButton) findViewById(R.id.btn_cancel);
        _nextButton = (Button) findViewById(R.id.next_button);
        _okButton = (Button) findViewById(R.id.ok_button);

        _adapter = new FragmentPageAdapter(getSupportFragmentManager());

        closeButton.setOnClickListener(new CloseClickListener());
        _nextButton.setOnClickListener(new NextClickListener());
        _okButton.setOnClickListener(new OKClickListener());
        // The services must be read here, before buildPageFragments, because that method asks the
        // merchant service for the active user.
        _trackingServiceDispatcher = _domainServices.trackingDispatcher;
        _merchantService = _domainServices.merchantService;

        buildPageFragments();

        _pager.setAdapter(_adapter);
        indicator.setViewPager(_pager);
        indicator.setOnPageChangeListener(new PageChangeListener());

        reportPageView(PAGE_NAMES.get(START_INDEX));
    }

    private void buildPageFragments() {
        // If the active user's features support chip and PIN, the payment page uses the UK
        // wording.
        int paymentStringId = _merchantService.getActiveUser().getAvailableFeatures().supportsChipAndPin() ? R.string
                .whats_new_uk_payment : R.string.whats_new_payment;
        _whatsNewTitleFragment = WhatsNewTitleFragment.newInstance(R.drawable
                .img_whatsnew_01, getString(R.string.whats_new_order_entry), getString(R.string.whats_new_title),
                getString(R.string.whats_new_subtitle));
        WhatsNewGenericFragment paymentFragment = WhatsNewGenericFragment.newInstance(
                R.drawable.img_whatsnew_02, getString(paymentStringId));
        WhatsNewGenericFragment checkinFragment = WhatsNewGenericFragment.newInstance(
                R.drawable.img_whatsnew_03, getString(R.string.whats_new_checkin));

        // The order of these adds sets the page order, which must match PAGE_NAMES.
        _adapter.addFragment(_whatsNewTitleFragment);
        _adapter.addFragment(paymentFragment);
        _adapter.addFragment(checkinFragment);
    }

    @Override
    public void onBackPressed() {
        // on purpose empty, dont want back button to do anything on this page
    }

    @Override
    public void reportPageView(Pages pages) {
        _trackingServiceDispatcher.logPageView(pages);
    }

    @Override
    public void reportErrorPageView(Errors errorPage) {

    }

    @Override
    public void reportLinkClick(Links links) {

    }

    class ViewPagerLayoutListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            int height = 0;
            if (!_pagerHeightSet) {
                // Before layout has measured the title fragment's views, their heights read as 0.
                // In that case the pager gets only the margins as its height, and the flag
                // prevents any retry.
                height = _whatsNewTitleFragment.getContentHeight();

                // The cast assumes the pager's parent is a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _pager.getLayoutParams();

                if (params != null) {
                    params.height = height;
                    _pager.setLayoutParams(params);
                }
                // The flag is set even when params is null, so the resize is tried at most once.
                _pagerHeightSet = true;
            }
            // Returning true lets the current draw go ahead.
            return true;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            reportPageView(PAGE_NAMES.get(position));
            // With three pages, positions 0 and 1 show Next, and position 2 (count minus 1) shows
            // OK.
            if (position < _adapter.getCount() - 1) {
                _nextButton.setVisibility(View.VISIBLE);
                _okButton.setVisibility(View.GONE);
            } else {
                _nextButton.setVisibility(View.GONE);
                _okButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    class OKClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int current = _pager.getCurrentItem();
            // The pager moves forward one page and then notifies the page-change listener, which
            // logs the page and updates the buttons.
            _pager.setCurrentItem(current + 1);
        }
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
