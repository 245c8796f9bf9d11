/*
 * Stands in for the activity as the support controller on tablets. FAQ pages and legal agreements
 * replace the fragment in the cs_container pane instead of starting activities. Each replace is
 * committed without a back-stack entry, so back does not step through earlier pages. Learn-more
 * and section launch go to the wrapped delegate, the activity. Its launchToSpecificSection calls
 * the presenter, which calls back into this object's go methods.
 */
package com.paypal.here.activities.supportandhelp;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.paypal.here.R;
import com.paypal.here.activities.genericfaqwebview.GenericFaqWebViewController;
import com.paypal.here.activities.legalagreements.LegalAgreementsController;
import com.paypal.here.activities.sendfeedback.FeedbackController;

/**
 * A delegate base controller to use in place of an actual Controller when we're in MultiPane mode.
 */
public class SupportAndHelpControllerMultiPane extends ContextWrapper implements SupportAndHelp.Controller {

    private final FragmentManager _fragmentManager;

    private final SupportAndHelp.Controller _delegate;

    private final ActionBarActivity _base;

    /**
     * Shared with the activity, so the URLs the presenter fills in are visible here.
     */
    private final SupportAndHelpModel _model;

    public SupportAndHelpControllerMultiPane(final ActionBarActivity context, final SupportAndHelp.Controller delegate,
                                             final SupportAndHelpModel model){
        super(context);
        _base = context;
        _delegate = delegate;
        _fragmentManager = context.getSupportFragmentManager();
        _model = model;
    }

    private void goToWebViewFragment(final String url) {
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);

        final GenericFaqWebViewController.GenericFaqMultiPaneWebViewController controller =
                new GenericFaqWebViewController.GenericFaqMultiPaneWebViewController();
        controller.setArguments(bundle);
        _fragmentManager.beginTransaction().replace(R.id.cs_container, controller).disallowAddToBackStack().commit();
    }

    @Override
    public void goToTopFaqs() {
        // The URL is read from the model at click time; the presenter sets it when its view
        // initializes.
        goToWebViewFragment(_model.topFaqsUrl.value());
    }

    @Override
    public void goToBusinessSetup() {
        goToWebViewFragment(_model.businessSetupUrl.value());
    }

    @Override
    public void goToTakingPayments() {
        goToWebViewFragment(_model.takingPaymentsUrl.value());
    }

    @Override
    public void goToLegalAgreements() {
        final Fragment legalAgreementsFragment = new LegalAgreementsController.MultiPaneLegalAgreementsController();
        _fragmentManager.beginTransaction().replace(R.id.cs_container, legalAgreementsFragment)
                .disallowAddToBackStack().commit();
    }

    @Override
    public void launchSendFeedback() {
        // Feedback still opens as a full activity, started through this context wrapper.
        final Intent intent = new Intent(SupportAndHelpControllerMultiPane.this, FeedbackController.class);
        startActivity(intent);
    }

    @Override
    public void goToLearnMoreForCountry(String countryCode) {
        _delegate.goToLearnMoreForCountry(countryCode);
    }

    @Override
    public void launchToSpecificSection() {
        _delegate.launchToSpecificSection();
    }


    public enum Sections {
        TopFaqs,
        BusinessSetup,
        TakingPayments;

        /**
         * Searches the values in order for the given ordinal, so 2 returns TakingPayments; any
         * other int, such as 3 or -1, throws IllegalArgumentException.
         */
        public static Sections getBy(int ordinal) {
            for (Sections section : Sections.values()) {
                if (section.ordinal() == ordinal) {
                    return section;
                }
            }
            throw new IllegalArgumentException("Unknown section for ordinal " + ordinal);
        }
     }
}
