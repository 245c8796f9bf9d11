/*
 * Builds the payment tutorial screen and reports page views. initLayout reads the chip-and-PIN
 * flag from the model, fills a FragmentPageAdapter with five EMVTutorialBaseFragment pages for
 * that variant, attaches it to the pager and the pager to the circle indicator, then logs the
 * first page. A nested listener logs every later page selection. Each page index maps to a Pages
 * value through one of two five-entry lists, chosen by the same cached flag, and the dispatcher
 * passed in at construction does the logging.
 */
package com.paypal.here.activities.emvtutorial.emvpaymenttutorial;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.activities.emvtutorial.EMVTutorialBaseFragment;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.ui.adapter.FragmentPageAdapter;
import com.paypal.here.ui.views.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.List;

public class EMVPaymentTutorialView extends BindingView<EMVPaymentTutorialModel>
        implements EMVPaymentTutorial.View, FPTIInstrumentation
{
    /**
     * First page shown, logged by hand in initLayout.
     */
    private static final int START_INDEX = 0;

    Resources _resources;

    FragmentManager _fragmentManager;

    /**
     * Receives every page view logged by reportPageView.
     */
    TrackingServiceDispatcher _trackingDispatcher;

    /**
     * Cached in initLayout so page reports later use the same variant the pages were built for.
     */
    private boolean _isChipNPinTutorial;

    /**
     * One entry per chip-and-PIN page, in adapter order; index i of the pager must be index i
     * here.
     */
    private final List<Pages> PIN_PAGE_NAMES = Arrays.asList(new Pages[] {
        Pages.HelpWithTxnChipPin0, Pages.HelpWithTxnChipPin1, Pages.HelpWithTxnChipPin2, Pages.HelpWithTxnChipPin3,
        Pages.HelpWithTxnChipPin4 });

    /**
     * Signature-variant counterpart; both lists have five entries because both builders add five
     * pages, so a sixth page would make get(5) throw IndexOutOfBoundsException.
     */
    private final List<Pages> SIGNATURE_PAGE_NAMES = Arrays.asList(new Pages[] {
        Pages.HelpWithTxnChipSig0, Pages.HelpWithTxnChipSig1, Pages.HelpWithTxnChipSig2, Pages.HelpWithTxnChipSig3,
        Pages.HelpWithTxnChipSig4 });

    private FragmentPageAdapter _adapter;

    public EMVPaymentTutorialView(final FragmentManager fragmentManager, final Resources resources,
                                  TrackingServiceDispatcher trackingServiceDispatcher)
    {

        // Same pager layout as the pairing tutorial; it must contain the pager and indicator ids.
        super(R.layout.layout_emv_tutorial_view_pager);
        _fragmentManager = fragmentManager;
        _resources = resources;
        _trackingDispatcher = trackingServiceDispatcher;
    }

    @Override
    public void initLayout()
    {
        super.initLayout();
        final ViewPager pager = findViewById(R.id.pager, ViewPager.class);
        final CirclePageIndicator indicator = findViewById(R.id.indicator, CirclePageIndicator.class);
        _adapter = new FragmentPageAdapter(_fragmentManager);
        // Relies on the controller having set the flag before hookup; the value fixes both the
        // pages built and the page names reported.
        _isChipNPinTutorial = _model.isChipAndPinTutorial.value();
        if (_isChipNPinTutorial)
        {
            createCardReaderChipNPinTutorial();
        }
        else
        {
            createCardReaderSignatureTutorial();
        }
        // The adapter is filled first so the pager and the indicator after it see all five pages.
        pager.setAdapter(_adapter);
        indicator.setViewPager(pager);

        // Page changes after the first are reported through this listener, registered on the
        // indicator.
        indicator.setOnPageChangeListener(new PageChangeListener());

        // Logged directly because the first page is shown without the user selecting it.
        reportPageChange(START_INDEX);
    }

    /**
     * Chip-and-PIN steps: insert card, confirm, use the reader, remove card, send receipt.
     * Confirm, remove-card and receipt use the same strings as the signature variant; only images
     * and the other titles differ.
     */
    private void createCardReaderChipNPinTutorial()
    {
        final EMVTutorialBaseFragment step0EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_card_insert,
            _resources.getString(R.string.card_reader_tutorial_chip_n_pin_step0_title),
            _resources.getString(R.string.card_reader_tutorial_chip_n_pin_step0_message));
        final EMVTutorialBaseFragment step1EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_confirm,
            _resources.getString(R.string.card_reader_tutorial_confirm_title),
            _resources.getString(R.string.card_reader_tutorial_confirm_message));
        final EMVTutorialBaseFragment step2EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_card_reader,
            _resources.getString(R.string.card_reader_tutorial_chip_n_pin_title),
            _resources.getString(R.string.card_reader_tutorial_chip_n_pin_message));
        final EMVTutorialBaseFragment step3EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_chip_n_pin_complete,
            _resources.getString(R.string.card_reader_tutorial_remove_card_title),
            _resources.getString(R.string.card_reader_tutorial_remove_card_message));
        final EMVTutorialBaseFragment step4EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_send_receipt,
            _resources.getString(R.string.card_reader_tutorial_receipt_title),
            _resources.getString(R.string.card_reader_tutorial_receipt_message));

        _adapter.addFragment(step0EMVTutorialFragment);
        _adapter.addFragment(step1EMVTutorialFragment);
        _adapter.addFragment(step2EMVTutorialFragment);
        _adapter.addFragment(step3EMVTutorialFragment);
        _adapter.addFragment(step4EMVTutorialFragment);
    }

    /**
     * Signature steps in the same five-slot order as the PIN variant, so both name lists can be
     * indexed the same way.
     */
    private void createCardReaderSignatureTutorial()
    {
        final EMVTutorialBaseFragment step0EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_insert_or_swipe,
            _resources.getString(R.string.card_reader_tutorial_signature_step0_title),
            _resources.getString(R.string.card_reader_tutorial_signature_step0_message));
        final EMVTutorialBaseFragment step1EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_confirm,
            _resources.getString(R.string.card_reader_tutorial_confirm_title),
            _resources.getString(R.string.card_reader_tutorial_confirm_message));
        final EMVTutorialBaseFragment step2EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_signature,
            _resources.getString(R.string.card_reader_tutorial_signature_sign_title),
            _resources.getString(R.string.card_reader_tutorial_signature_sign_message));
        final EMVTutorialBaseFragment step3EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_signature_complete,
            _resources.getString(R.string.card_reader_tutorial_remove_card_title),
            _resources.getString(R.string.card_reader_tutorial_remove_card_message));
        final EMVTutorialBaseFragment step4EMVTutorialFragment = EMVTutorialBaseFragment.newInstance(
            R.drawable.emv_tutorial_send_receipt,
            _resources.getString(R.string.card_reader_tutorial_receipt_title),
            _resources.getString(R.string.card_reader_tutorial_receipt_message));

        _adapter.addFragment(step0EMVTutorialFragment);
        _adapter.addFragment(step1EMVTutorialFragment);
        _adapter.addFragment(step2EMVTutorialFragment);
        _adapter.addFragment(step3EMVTutorialFragment);
        _adapter.addFragment(step4EMVTutorialFragment);
    }

    /**
     * Report page view when the page in the viewPager changes
     *
     * @param index - index of page
     */
    private void reportPageChange(final int index)
    {
        Pages page = _isChipNPinTutorial ? PIN_PAGE_NAMES.get(index) : SIGNATURE_PAGE_NAMES.get(index);
        reportPageView(page);
    }

    @Override
    public void reportPageView(final Pages page)
    {
        // Page views go straight to the tracking dispatcher given to the constructor.
        _trackingDispatcher.logPageView(page);
    }

    /**
     * This screen has no error pages to report, so the call does nothing.
     */
    @Override
    public void reportErrorPageView(final Errors errors)
    {
    }

    /**
     * This screen has no links, so link clicks are not reported.
     */
    @Override
    public void reportLinkClick(final Links link)
    {
    }

    /**
     * The private constructor limits creation to the enclosing view, which builds one in
     * initLayout.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        private PageChangeListener()
        {
        }

        @Override
        public void onPageScrolled(int i, float v, int i2)
        {
        }

        @Override
        public void onPageSelected(int i)
        {
            reportPageChange(i);
        }

        @Override
        public void onPageScrollStateChanged(int i)
        {
        }
    }
}
