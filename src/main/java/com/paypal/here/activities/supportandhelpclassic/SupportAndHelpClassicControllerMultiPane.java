/*
 * Tablet controller that shows support sections as fragments in one container instead of starting
 * activities. It wraps the host activity as its context and forwards data work to a delegate:
 * loading categories, reading an FAQ entry and handling the launch intent. Navigation to the FAQ,
 * legal agreements and the two swiping screens replaces the fragment in cs_container without
 * adding to the back stack. Sections names the panes by ordinal, and FragmentProvider builds the
 * fragment for each.
 */
package com.paypal.here.activities.supportandhelpclassic;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.faq.FAQListController;
import com.paypal.here.activities.legalagreements.LegalAgreementsController;
import com.paypal.here.activities.ordercardreader.OrderMultiCardReadersController;
import com.paypal.here.activities.sendfeedback.FeedbackController;
import com.paypal.here.activities.swiperpracticetool.howtoswipe.HowToSwipeClassicController;
import com.paypal.here.activities.swiperpracticetool.quicktips.QuickTipsController;

public class SupportAndHelpClassicControllerMultiPane extends ContextWrapper implements SupportAndHelpClassic.Controller {

    private final ActionBarActivity _base;
    private final SupportAndHelpClassic.Controller _delegate;
    private final FragmentManager _fragmentManager;

    /**
     * The host activity's support fragment manager is captured once here and used for every pane
     * change.
     */
    public SupportAndHelpClassicControllerMultiPane(ActionBarActivity base, SupportAndHelpClassic.Controller delegate) {
        super(base);
        _base = base;
        _delegate = delegate;
        _fragmentManager = _base.getSupportFragmentManager();
    }

    @Override
    public void setup() {
        // If the first FAQ entry can be read, the FAQ pane is shown for it and then any section
        // requested by the launch intent is applied; otherwise the legal agreements pane is shown.
        // An empty string from getFAQ(0) means no items are loaded or item 0 could not be read.
        if(StringUtils.isNotEmpty(_delegate.getFAQ(0))) {
            launchFAQController(0);
            launchToSpecificScreen();
        } else {
            goToLegalAgreements();
        }
    }

    @Override
    public void launchToSpecificScreen() {
        // Forwarded because the delegate holds the launching intent and the presenter.
        _delegate.launchToSpecificScreen();
    }

    @Override
    public void goToPracticeSwiping() {
        final Fragment fragment = FragmentProvider.getFragment(Sections.PracticeSwiping);
        // Replaces whatever occupies cs_container; with disallowAddToBackStack, Back does not
        // return to the previous pane.
        _fragmentManager
                .beginTransaction()
                .replace(R.id.cs_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void goToPracticeSwipingTips() {
        final Fragment fragment = FragmentProvider.getFragment(Sections.PracticeSwipingTips);
        _fragmentManager
                .beginTransaction()
                .replace(R.id.cs_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void goToLegalAgreements() {
        final Fragment fragment = FragmentProvider.getFragment(Sections.LegalAgreements);
        _fragmentManager.beginTransaction()
                .replace(R.id.cs_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void launchFAQController(Integer index) {
        final Bundle bundle = new Bundle();
        // The JSON string goes into the fragment's arguments under faq, the same name the
        // single-pane controller uses for its intent extra; it is empty if the entry cannot be
        // read.
        bundle.putString("faq", _delegate.getFAQ(index));

        final Fragment fragment = FragmentProvider.getFragment(Sections.FAQ);
        fragment.setArguments(bundle);

        _fragmentManager
                .beginTransaction()
                .replace(R.id.cs_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void loadHelpCategories() {
        _delegate.loadHelpCategories();
    }

    @Override
    public void launchSendFeedback() {
        // Feedback and card-reader ordering still open as full activities, without the slide
        // transition the single-pane controller adds.
        startActivity(new Intent(this, FeedbackController.class));
    }

    @Override
    public void goToOrderCardReader() {
        startActivity(new Intent(this, OrderMultiCardReadersController.class));
    }

    @Override
    public String getFAQ(Integer index) {
        return _delegate.getFAQ(index);
    }

    public enum Sections {
        LegalAgreements,
        PracticeSwiping,
        PracticeSwipingTips,
        FAQ;

        /**
         * Linear search by ordinal; for example, 2 gives PracticeSwipingTips. Any value outside
         * 0..3 throws IllegalArgumentException, and reordering the constants changes what passed
         * section indexes mean.
         */
        public static Sections getBy(int ordinal) {
            for(Sections section : Sections.values()) {
                if(section.ordinal() == ordinal) {
                    return section;
                }
            }
            throw new IllegalArgumentException("Unknown section for ordinal " + ordinal);
        }
    }

    static class FragmentProvider {

        private FragmentProvider() {

        }

        /**
         * Builds a new fragment on every call; the final branch is reached only for a null
         * argument, since all four constants are handled.
         */
        public static Fragment getFragment(Sections sections) {
            final AbstractSettingsBaseFragment fragment;
            if(Sections.LegalAgreements.equals(sections)) {
                fragment = new LegalAgreementsController.MultiPaneLegalAgreementsController();
            } else if(Sections.PracticeSwiping.equals(sections)) {
                fragment = new HowToSwipeClassicController.MultiPaneHowToSwipeClassicController();
            } else if(Sections.PracticeSwipingTips.equals(sections)) {
                fragment = new QuickTipsController.MultiPaneQuickTipsController();
            } else if(Sections.FAQ.equals(sections)) {
                fragment = new FAQListController.MultiPaneFAQListController();
            } else {
                throw new IllegalStateException("Impossible code path reached!");
            }
            return fragment;
        }
    }

}
