/*
 * Tablet version of the card reader list navigation. Most destinations replace the fragment in the
 * emv_container of the host activity instead of starting activities, and they pass as fragment
 * arguments the same keys that the phone controller puts in intent extras. Sections numbers the
 * panes by ordinal, and FragmentProvider builds a new fragment for a subset of them. No
 * replacement is recorded on the back stack. Ordering readers still starts activities, and the
 * class wraps the host activity as its context so startActivity and getString resolve through it.
 */
package com.paypal.here.activities.cardreader.connection;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.paypal.here.R;
import com.paypal.here.activities.cardreader.devicesummary.CardReaderSummaryController;
import com.paypal.here.activities.cardreader.emv.cardreaderhelp.CardReaderHelpController;
import com.paypal.here.activities.cardreader.emv.notconnectedhelp.NotConnectedHelpController;
import com.paypal.here.activities.cardreader.emv.readerhowtoconnect.ReaderHowToConnectController;
import com.paypal.here.activities.cardreader.emv.tutorial.TutorialController;
import com.paypal.here.activities.fulfillment.FulfillmentController;
import com.paypal.here.activities.genericfaqwebview.GenericFaqWebViewController;
import com.paypal.here.activities.ordercardreader.OrderMultiCardReadersController;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

/**
 * Multi-pane implementation of the CardReaderList controller which shows the target screens as fragments
 * in the emv container instead of starting new activities.
 */
@ReportingMetadata(CardReaderListReportingDescriptor.class)
public class CardReaderListMultiPaneController extends ContextWrapper implements CardReaderList.Controller {

    private final ActionBarActivity _base;
    private final CardReaderListController _delegate;
    private final FragmentManager _fragmentManager;
    private final CardReaderListModel _model;

    public CardReaderListMultiPaneController(ActionBarActivity base, CardReaderListController delegate, CardReaderListModel model) {
        super(base);

        _base = base;
        _delegate = delegate;
        // Taken once from the host activity; commit() throws if it is called after the host has
        // saved its instance state.
        _fragmentManager = _base.getSupportFragmentManager();
        _model = model;
    }

    @Override
    public void goToCardReaderSummary(CardReaderListener.ReaderTypes readerType) {
        // Built directly rather than through FragmentProvider so the reader type can be set. As on
        // phones, only ChipAndPinReader becomes "emv" and every other type becomes "audio".
        final CardReaderSummaryController.MultiPaneCardReaderSummaryController fragment = new CardReaderSummaryController.MultiPaneCardReaderSummaryController();
        final Bundle bundle = new Bundle();
        bundle.putString("cardreadertype", readerType == CardReaderListener.ReaderTypes.ChipAndPinReader ? "emv" : "audio");
        fragment.setArguments(bundle);

        _fragmentManager.beginTransaction()
                .replace(R.id.emv_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void goToTutorial() {
        _fragmentManager.beginTransaction()
                .replace(R.id.emv_container, FragmentProvider.getFragment(Sections.Tutorial))
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void goToReaderHowToConnect() {
        _fragmentManager.beginTransaction()
                .replace(R.id.emv_container, FragmentProvider.getFragment(Sections.ReaderHowToConnect))
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void goToCardReaderFAQ() {
        final Bundle bundle = new Bundle();
        bundle.putString("url", _model.cardReaderFaqURL.value());
        bundle.putBoolean("showCustomerService", true);

        // Arguments are attached before the transaction, because a fragment's arguments cannot be
        // set once it is added.
        Fragment fragment = FragmentProvider.getFragment(Sections.FAQ);
        fragment.setArguments(bundle);
        _fragmentManager.beginTransaction()
                .replace(R.id.emv_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void goToAudioHowToConnect() {
        Bundle arguments = new Bundle();
        arguments.putString("cardreadername", getString(R.string.mobile_card_reader));
        arguments.putString("cardreadertype", "audio");
        // Compared with the phone route, this argument is the only extra key, and it is set to
        // true on both how-to-connect paths.
        arguments.putBoolean("isInFragmentContainer", true);

        final Fragment fragment = FragmentProvider.getFragment(Sections.NotConnectedHelp);
        fragment.setArguments(arguments);
        _fragmentManager.beginTransaction()
                .replace(R.id.emv_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void goToEMVHowToConnect(String emvReaderName) {
        Bundle arguments = new Bundle();
        arguments.putString("cardreadername", emvReaderName);
        // Same fragment and keys as the audio path; only the reader name, which comes from the
        // caller, and the "emv" type differ.
        arguments.putString("cardreadertype", "emv");
        arguments.putBoolean("isInFragmentContainer", true);

        final Fragment fragment = FragmentProvider.getFragment(Sections.NotConnectedHelp);
        fragment.setArguments(arguments);
        _fragmentManager.beginTransaction()
                .replace(R.id.emv_container, fragment)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void goToOrderCardReader() {
        // Starts the activity through the wrapped host context with the default transition; no
        // fragment is involved.
        startActivity(new Intent(this, FulfillmentController.class));
    }

    @Override
    public void goToMultiOrderCardReader() {
        startActivity(new Intent(this, OrderMultiCardReadersController.class));
    }

    public static enum Sections {

        List,

        PairAndConnect,

        CardReaderHelp,

        ChipAndPin,

        ChipAndSig,

        ReaderSummary,

        ReaderHowToConnect,

        Tutorial,

        FAQ,

        OrderReader,

        NotConnectedHelp;

        /**
         * Scans values() for the constant with a matching ordinal. For example, 8 gives FAQ and 10
         * gives NotConnectedHelp, while any value outside 0 to 10 throws IllegalArgumentException.
         * Reordering the constants changes what every stored index means.
         */
        public static Sections getBy(int ordinal) {
            for (Sections s : Sections.values()) {
                if (s.ordinal() == ordinal) {
                    return s;
                }
            }
            throw new IllegalArgumentException("Unknown section for ordinal " + ordinal);
        }
    }

    static class FragmentProvider {

        private FragmentProvider() {
        }

        /**
         * Only six of the eleven sections map to fragments. List, PairAndConnect, ChipAndPin,
         * ChipAndSig and OrderReader, and also null, reach the IllegalStateException. Each call
         * returns a new instance, so arguments set by one navigation are never seen by the next.
         */
        public static Fragment getFragment(Sections section) {
            final Fragment fragment;
            if (Sections.CardReaderHelp.equals(section)) {
                fragment = new CardReaderHelpController.MultiPaneCardReaderHelpController();
            } else if (Sections.ReaderSummary.equals(section)) {
                fragment = new CardReaderSummaryController.MultiPaneCardReaderSummaryController();
            } else if (Sections.Tutorial.equals(section)) {
                fragment = new TutorialController.MultiPaneTutorialController();
            } else if (Sections.ReaderHowToConnect.equals(section)) {
                fragment = new ReaderHowToConnectController.MultiPaneReaderHowToConnectController();
            } else if (Sections.FAQ.equals(section)) {
                fragment = new GenericFaqWebViewController.GenericFaqMultiPaneWebViewController();
            } else if (Sections.NotConnectedHelp.equals(section)) {
                fragment = new NotConnectedHelpController();
            } else {
                throw new IllegalStateException("Impossible code path reached");
            }

            return fragment;
        }
    }
}
