/*
 * Fragment that builds and drives the connection help screen. onCreateView creates the model, view
 * and presenter and passes them to MVPFactory for wiring. onResume and onPause then forward to the
 * presenter, so onCreateView must have run before either of them. The presenter calls back into
 * the navigation methods, and each of these opens the help activity or the summary activity with
 * reader name and type extras. A multi-pane subclass changes the title and ignores requests for
 * the summary.
 */
package com.paypal.here.activities.cardreader.emv.readerhowtoconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.cardreader.devicesummary.CardReaderSummaryActivity;
import com.paypal.here.activities.cardreader.emv.notconnectedhelp.NotConnectedHelpActivity;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(ReaderHowToConnectReportingDescriptor.class)
public class ReaderHowToConnectController extends AbstractSettingsBaseFragment implements ReaderHowToConnect.Controller {
    ReaderHowToConnectView _view;
    ReaderHowToConnectModel _model;
    ReaderHowToConnect.Presenter _presenter;

    @Override
    public void onResume() {
        super.onResume();
        _presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        _presenter.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBar();

        _model = new ReaderHowToConnectModel();
        _view = new ReaderHowToConnectView();
        // The presenter gets the active merchant, which supplies its country and feature flags,
        // and the card reader service, which lists paired and connected readers.
        _presenter = new ReaderHowToConnectPresenter(
                _model, _view, this, MyApp.getDomainServices().merchantService.getActiveUser(),
                MyApp.getApplicationServices(), MyApp.getDomainServices().cardReaderService);

        MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        setHasOptionsMenu(true);

        return _view.getView();
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitle(getString(R.string.how_to_connect));
    }

    @Override
    public void goToBlackEmvHowToConnect() {
        Intent intent = new Intent(getActivity(), NotConnectedHelpActivity.class);
        // Help for the black and white emv readers differs only in the name. The name comes from
        // the model, where the presenter stored a country-based value, and both use the emv type
        // extra.
        intent.putExtra("cardreadername", _model.blackEmvReaderName.value());
        intent.putExtra("cardreadertype", "emv");
        startActivity(intent);
    }

    @Override
    public void goToWhiteEmvHowToConnect() {
        Intent intent = new Intent(getActivity(), NotConnectedHelpActivity.class);
        intent.putExtra("cardreadername", _model.whiteEmvReaderName.value());
        intent.putExtra("cardreadertype", "emv");
        startActivity(intent);
    }

    @Override
    public void goToAudioHowToConnect() {
        Intent intent = new Intent(getActivity(), NotConnectedHelpActivity.class);
        // The audio reader's name is a fixed string resource rather than a model value, and its
        // type extra is audio.
        intent.putExtra("cardreadername", getString(R.string.mobile_card_reader));
        intent.putExtra("cardreadertype", "audio");
        startActivity(intent);
    }

    @Override
    public void goToCardReaderSummary(boolean isEmvReader) {
        Intent intent = new Intent(_actionBarActivity, CardReaderSummaryActivity.class);
        if (isEmvReader) {
            intent.putExtra("cardreadertype", "emv");
        } else {
            intent.putExtra("cardreadertype", "audio");
        }
        startActivity(intent);
        // Finishing the host activity drops this screen from the back stack, so pressing back on
        // the summary skips the help screen.
        _actionBarActivity.finish();
    }

    @ReportingMetadata(ReaderHowToConnectReportingDescriptor.class)
    public static class MultiPaneReaderHowToConnectController extends ReaderHowToConnectController {

        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.card_readers));
        }

        /**
         * This does not navigate, yet the presenter still counts a paired reader as handled in
         * onResume and then skips registering its connection listener.
         */
        @Override
        public void goToCardReaderSummary(boolean isEmvReader) {
            /* Intentionally does nothing in the multi-pane layout */
        }
    }
}
