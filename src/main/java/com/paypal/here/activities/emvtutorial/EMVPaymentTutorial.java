/*
 * Shows a swipeable five-page tutorial for paying with a chip card, in either a chip-and-PIN or a
 * signature version chosen by an intent extra. onCreate picks the version, fills the
 * FragmentPageAdapter with the matching pages, attaches it to the ViewPager and the circle
 * indicator, and reports the first page view. PageChangeListener then reports each newly selected
 * page. Page names come from two lists indexed by page position, so each list must keep the same
 * length and order as the fragments its builder adds.
 */
package com.paypal.here.activities.emvtutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.ui.adapter.FragmentPageAdapter;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.List;

public class EMVPaymentTutorial extends PPHActivity implements FPTIInstrumentation {

    /**
     * The page reported when the screen opens, since the pager starts on its first page.
     */
    private static final int START_INDEX = 0;
    /**
     * Set once in onCreate and read on every page report to pick which page-name list to use.
     */
    private boolean _isChipNPinTutorial;
    /**
     * Created in onCreate before either builder runs, since both builders add their fragments to
     * it.
     */
    private FragmentPageAdapter _adapter;

    // The PIN and Signature tutorials have the same number of pages, each with its own page names.
    private final List<Pages> PIN_PAGE_NAMES = Arrays.asList(Pages.HelpWithTxnChipPin0, Pages.HelpWithTxnChipPin1, Pages.HelpWithTxnChipPin2,
            Pages.HelpWithTxnChipPin3, Pages.HelpWithTxnChipPin4);

    /**
     * Index i names the i-th fragment added by createCardReaderSignatureTutorial; for example,
     * index 2 is the signature page.
     */
    private final List<Pages> SIGNATURE_PAGE_NAMES = Arrays.asList(Pages.HelpWithTxnChipSig0, Pages.HelpWithTxnChipSig1, Pages.HelpWithTxnChipSig2,
            Pages.HelpWithTxnChipSig3, Pages.HelpWithTxnChipSig4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_emv_tutorial_view_pager);
        
        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        
        _adapter = new FragmentPageAdapter(getSupportFragmentManager());

        // A missing extra defaults to true, so the chip-and-PIN version shows unless the caller
        // passes false.
        _isChipNPinTutorial = getIntent().getBooleanExtra("is_chip_n_pin_card_reader_tutorial", true);
        
        if(_isChipNPinTutorial) {
            createCardReaderChipNPinTutorial();
        } else {
            createCardReaderSignatureTutorial();
        }
        
        // The adapter is set only after the chosen builder has added all five pages.
        mPager.setAdapter(_adapter);
        indicator.setViewPager(mPager);
        // Page changes are observed through the indicator, which was bound to the pager on the
        // line before.
        indicator.setOnPageChangeListener(new PageChangeListener());
        // The opening page is reported directly here; later pages are reported by the listener as
        // they are selected.
        reportPageChange(START_INDEX);
    }

    /**
     * Sets a back-title action bar and adds five pages in this order: insert card, confirm, chip
     * and PIN, remove card, receipt. This order must match PIN_PAGE_NAMES.
     */
    private void createCardReaderChipNPinTutorial() {
        ActionBarFactory.createBackTitle(EMVPaymentTutorial.this, getString(R.string.card_reader_tutorial_chip_n_pin), getSupportActionBar());
    	
    	EMVTutorialBaseFragment card = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_card_insert
                , getString(R.string.card_reader_tutorial_chip_n_pin_step0_title)
                , getString(R.string.card_reader_tutorial_chip_n_pin_step0_message));
        
        EMVTutorialBaseFragment confirm = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_confirm
                , getString(R.string.card_reader_tutorial_confirm_title)
                , getString(R.string.card_reader_tutorial_confirm_message));
        
        EMVTutorialBaseFragment chip_n_pin = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_card_reader
                , getString(R.string.card_reader_tutorial_chip_n_pin_title)
                , getString(R.string.card_reader_tutorial_chip_n_pin_message));
        
        EMVTutorialBaseFragment remove_card = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_chip_n_pin_complete
                , getString(R.string.card_reader_tutorial_remove_card_title)
                , getString(R.string.card_reader_tutorial_remove_card_message));
        
        EMVTutorialBaseFragment receipt_display = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_send_receipt
                , getString(R.string.card_reader_tutorial_receipt_title)
                , getString(R.string.card_reader_tutorial_receipt_message));
        
        _adapter.addFragment(card);
        _adapter.addFragment(confirm);
        _adapter.addFragment(chip_n_pin);
        _adapter.addFragment(remove_card);
        _adapter.addFragment(receipt_display);
    }
    
    /**
     * Follows the same five-step shape as the chip-and-PIN builder, with insert-or-swipe at
     * position 0 and signature at position 2. This order must match SIGNATURE_PAGE_NAMES.
     */
    private void createCardReaderSignatureTutorial() {
        ActionBarFactory.createBackTitle(EMVPaymentTutorial.this, getString(R.string.card_reader_tutorial_signature), getSupportActionBar());
        
        EMVTutorialBaseFragment insert_or_swipe = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_insert_or_swipe
                , getString(R.string.card_reader_tutorial_signature_step0_title)
                , getString(R.string.card_reader_tutorial_signature_step0_message));
        
        EMVTutorialBaseFragment confirm = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_confirm
                , getString(R.string.card_reader_tutorial_confirm_title)
                , getString(R.string.card_reader_tutorial_confirm_message));
        
        EMVTutorialBaseFragment signature = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_signature
                , getString(R.string.card_reader_tutorial_signature_sign_title)
                , getString(R.string.card_reader_tutorial_signature_sign_message));
        
        EMVTutorialBaseFragment remove_card = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_signature_complete
                , getString(R.string.card_reader_tutorial_remove_card_title)
                , getString(R.string.card_reader_tutorial_remove_card_message));
        
        EMVTutorialBaseFragment receipt_display = EMVTutorialBaseFragment.newInstance(R.drawable.emv_tutorial_send_receipt
                , getString(R.string.card_reader_tutorial_receipt_title)
                , getString(R.string.card_reader_tutorial_receipt_message));

        _adapter.addFragment(insert_or_swipe);
        _adapter.addFragment(confirm);
        _adapter.addFragment(signature);
        _adapter.addFragment(remove_card);
        _adapter.addFragment(receipt_display);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the base call, so the closing screen slides out to the right while the
        // incoming one holds.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

    /**
     * Only onPageSelected acts; the scroll callbacks are ignored.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener{
        
        @Override
        public void onPageScrollStateChanged(int state) {}


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        
        @Override
        public void onPageSelected(int pageIndex) {
            reportPageChange(pageIndex);
        }
    }
    
    /**
     * Maps a pager position to a page name; for example, index 3 in the signature version logs
     * HelpWithTxnChipSig3. The index must be 0 to 4, the range of both lists.
     */
    private void reportPageChange(int index) {
        reportPageView(_isChipNPinTutorial ? PIN_PAGE_NAMES.get(index) : SIGNATURE_PAGE_NAMES.get(index));
    }
    
    @Override
    public void reportPageView(Pages page) {
        // Sends the page view to the tracking dispatcher inherited from the base activity.
        _trackingDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors error) {
        // do nothing for now
    }

    @Override
    public void reportLinkClick(Links link) {
        // do nothing for now
    }
}
