/*
 * Hosts the card reader summary screen as a fragment: onCreateView reads the reader type from its
 * arguments, builds the model, view and a presenter picked by CardReaderSummaryPresenterFactory,
 * and wires them together through MVPFactory. The presenter calls back into the Controller methods
 * here to open the help, list, update and how-to-connect screens or to show the customer service
 * dialog, and resume and pause are passed on to it. In debug builds an options menu lets the EMV
 * state be driven by hand. The nested multi-pane variant sets its own title and stays on screen
 * instead of opening the how-to-connect flow.
 */
package com.paypal.here.activities.cardreader.devicesummary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.cardreader.connection.CardReaderListController;
import com.paypal.here.activities.cardreader.emv.notconnectedhelp.NotConnectedHelpActivity;
import com.paypal.here.activities.cardreader.emv.readerhowtoconnect.ReaderHowToConnectActivity;
import com.paypal.here.commons.CardReaderSoftwareUpdateStatus;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.CustomerServiceDialog;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.internal.ui.emv.EMVDeviceUpdateActivity;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(CardReaderSummaryReportingDescriptor.class)
public class CardReaderSummaryController extends AbstractSettingsBaseFragment implements CardReaderSummary.Controller{

    /**
     * Model, presenter and view are created together once per fragment instance, on the first
     * onCreateView, and kept when the view is created again.
     */
    private CardReaderSummaryModel _model;
    private CardReaderSummaryPresenter _presenter;
    private CardReaderSummaryView _view;
    /**
     * Taken from the domain services on each onCreateView; it is also handed to the presenter and
     * to the customer service dialog.
     */
    private TrackingServiceDispatcher _trackingDispatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
        // Does nothing in this class; the multi-pane subclass uses it to set the action bar title
        // before the view is built.
        setActionBar();
        DomainServices domainServices = MyApp.getDomainServices();
        _trackingDispatcher = domainServices.trackingDispatcher;
        // Argument "cardreadertype": "emv" selects ChipAndPinReader, any other value selects
        // MagneticCardReader, and a missing argument leaves null, which the factory then treats
        // like a magnetic reader.
        CardReaderListener.ReaderTypes readerType = null;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if(bundle.get("cardreadertype") != null){
                if(bundle.get("cardreadertype").equals("emv")){
                    readerType = CardReaderListener.ReaderTypes.ChipAndPinReader;
                }else{
                    readerType = CardReaderListener.ReaderTypes.MagneticCardReader;
                }
            }
        }

        AudioManager audioManager = (AudioManager) MyApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);

        // Only the first call builds the MVP triple; later calls return the existing view, so a
        // reader type in changed arguments is not applied then.
        if (_view == null) {
            _model = new CardReaderSummaryModel();
            _model.readerType.set(readerType);
            _view = new CardReaderSummaryView();
            _presenter =
                    CardReaderSummaryPresenterFactory.getPresenter(_model,
                            _view,
                            this,
                            domainServices.cardReaderService,
                            domainServices.merchantService,
                            _trackingDispatcher,
                            domainServices.swiperCompatibilityService,
                            audioManager);
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        // Debug builds get the title bar variant with a menu, which goes with the debug items
        // added in onCreateOptionsMenu.
        if (MyApp.isDebug()) {
            ActionBarFactory.createBackTitleMenu(getActivity(), getString(R.string.card_readers),
                    _actionBarActivity.getSupportActionBar());
        } else {
            ActionBarFactory.createBackTitle(getActivity(), getString(R.string.card_readers),
                    _actionBarActivity.getSupportActionBar());
        }

        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        return _view.getView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Debug-only test hooks, and only for the EMV summary; the cast below depends on
        // isEMVSummary being true only for an EmvCardReaderSummaryPresenter.
        if (MyApp.isDebug()) {
            if (_presenter.isEMVSummary()) {
                final EmvCardReaderSummaryPresenter presenter = (EmvCardReaderSummaryPresenter) _presenter;
                // Each item writes straight into the model or calls the presenter, without any
                // reader event; returning false leaves the click unconsumed so normal menu
                // handling still runs.
                menu.add(0, 0, 0, "upgrade required").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        _model.connectionStatus.set(CardReaderSoftwareUpdateStatus.UPGRADE_REQUIRED);
                        return false;
                    }
                });
                menu.add(0, 0, 0, "upgrade optional").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        _model.connectionStatus.set(CardReaderSoftwareUpdateStatus.OPTIONAL_UPDATE);
                        return false;
                    }
                });
                menu.add(0, 0, 0, "Battery Debug").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Lowers the shown level by ten on each tap, e.g. 80 becomes 70, then 60.
                        int currPercent = _model.batteryLevel.value();
                        _model.batteryLevel.set(currPercent-10);
                        return false;
                    }
                });
                menu.add(0, 0, 0, "disconnect").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        presenter.onDisconnectCardReaderTapped();
                        return false;
                    }
                });
                menu.add(0, 0, 0, "connect").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        presenter.onConnectCardReaderTapped();
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void enableVolumeControl() {
        // Makes the hardware volume keys adjust the music stream while the host activity is in
        // front.
        _actionBarActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setActionBar() {
    };

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls reach the presenter only after the fragment's own handling has run.
        _presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        _presenter.onPause();
    }

    @Override
    public void goToConnectionTips(String cardReaderType, String cardReaderName) {
        Intent intent =
                new Intent(getActivity(), NotConnectedHelpActivity.class);
        intent.putExtra("cardreadername", cardReaderName);
        // The type goes under the same "cardreadertype" key that onCreateView reads from its
        // arguments.
        intent.putExtra("cardreadertype", cardReaderType);
        startActivity(intent);
    }

    @Override
    public void goToCardReaderList() {
        Intent intent = new Intent(getActivity(), CardReaderListController.class);
        // With CLEAR_TOP, a list activity already in the task is brought forward and everything
        // above it, including this screen, is removed, rather than a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    public void showContactCustomerService(IMerchant merchant) {
        // The link is logged before the dialog opens, so the tap is counted even if the dialog is
        // dismissed at once.
        reportLinkClick(Links.FPTIEMVInstallPageContactCustomerServiceLink);
        new CustomerServiceDialog(getActivity(), merchant, _trackingDispatcher).show();

    }

    @Override
    public void gotoSoftwareUpdateController(BluetoothDevice device) {
        Intent intent = new Intent(getActivity(), EMVDeviceUpdateActivity.class);
        // BluetoothDevice is Parcelable, so the device travels in the intent under this string key
        // for the update activity to read.
        intent.putExtra("INTENT_STRING_BLUETOOTH_DEVICE", device);
        startActivity(intent);
    }

    @Override
    public void goToHowToConnect() {
        Intent intent = new Intent(getActivity(), ReaderHowToConnectActivity.class);
        startActivity(intent);
        // Finishing the host activity removes this summary from the back stack once the
        // how-to-connect screen has been started.
        getActivity().finish();
    }

    private void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);
    }

    /**
     * Variant for a multi-pane layout: it sets a real title and keeps the screen open instead of
     * moving to how-to-connect.
     */
    @ReportingMetadata(CardReaderSummaryReportingDescriptor.class)
    public static class MultiPaneCardReaderSummaryController extends CardReaderSummaryController {
        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.card_readers));
        }

        @Override
        public void goToHowToConnect() {
        }
    }
}
