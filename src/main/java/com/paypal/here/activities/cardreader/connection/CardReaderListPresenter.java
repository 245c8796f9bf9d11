/*
 * Drives the card reader list screen: it reads the active user's features and the card reader
 * service's state to decide which audio and Bluetooth rows, messages, images and battery values
 * the view shows, and it turns clicks into controller navigation. initComponents creates the
 * listener and builds the FAQ URL. onResume registers that listener for connection and battery
 * events, then refreshes the rows, battery, tablet detail pane and FAQ URL, and onPause removes it
 * again, so initComponents must run before onResume. The listener callbacks rerun the same refresh
 * steps as readers connect, disconnect or change.
 */
package com.paypal.here.activities.cardreader.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.cardreader.CardReaderConnectionListenerAdapter;
import com.paypal.here.activities.genericfaqwebview.GenericFaqWebView;
import com.paypal.here.commons.ConnectedDeviceFamily;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.CardReaderNameGenerator;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;
import java.util.Locale;

public class CardReaderListPresenter extends AbstractPresenter<CardReaderList.View, CardReaderListModel, CardReaderList.Controller>
    implements CardReaderList.Presenter, FPTIInstrumentation {

    private final IMerchantService _merchantService;
    private final ICardReaderService _cardReaderService;
    /**
     * Created in initComponents and registered or removed in onResume and onPause; it stays null
     * until initComponents runs.
     */
    private CardReaderListener _cardReaderListener;
    /**
     * Compared with "PaymentSelectionActivity" in goToOrderNewCardReader to decide whether an
     * order click is logged.
     */
    private String _callingActivityName;
    private final TrackingServiceDispatcher _trackingDispatcher;

    ActionBarActivity _parentActivity;
    Resources _resources;

    protected CardReaderListPresenter(CardReaderListModel model,
                                      CardReaderList.View v,
                                      CardReaderList.Controller c,
                                      ActionBarActivity parentActivity,
                                      DomainServices services,
                                      String callingViewName) {
        super(model, v, c);
        _merchantService = services.merchantService;
        _cardReaderService = services.cardReaderService;
        _trackingDispatcher = services.trackingDispatcher;
        _callingActivityName = callingViewName;
        _parentActivity = parentActivity;
        _resources = parentActivity.getResources();
    }

    @Override
    public void processViewEvent(ViewEvent e) {
    }

    @Override
    public void onOrderNewCardReaderClicked() {
        goToOrderNewCardReader();
    }

    @Override
    public void onBluetoothConnectClicked() {
        // Also called by refreshReaderConnectedPane and by the listener to select the chip-and-pin
        // pane without a user click.
        this._controller.goToCardReaderSummary(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.ChipAndPinReader);
        _view.onEMVSelected();
    }

    @Override
    public void onAudioConnectClicked() {
        this._controller.goToCardReaderSummary(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.MagneticCardReader);
        _view.onAudioSelected();
    }

    public void onHowToConnectClicked() {

        // The user's country code is what the reader-name generator uses to build the EMV reader
        // name.
        String cardReaderCode = _merchantService.getActiveUser().getCountry().getCode();

        AvailableFeatures feature
            = _merchantService.getActiveUser().getAvailableFeatures();

        // Users limited to one reader go to the page for that reader, and M010 is checked before
        // M003, so a user with both flags gets the black reader page. A user with neither flag
        // gets the audio page. Users who may use several readers get the general page.
        if (feature.canOnlyUseOneReader()) {

            if (feature.canUseM010Reader()) {
                _controller.goToEMVHowToConnect(
                    CardReaderNameGenerator.getBlackEMVReaderName(cardReaderCode)
                );
            }

            else if (feature.canUseM003Reader()) {
                _controller.goToEMVHowToConnect(
                    CardReaderNameGenerator.getWhiteEMVReaderName(cardReaderCode)
                );
            }

            else {
                _controller.goToAudioHowToConnect();
            }

        }

        else {
            _controller.goToReaderHowToConnect();
        }

        _view.onConnectSelected();
    }

    @Override
    public void onTutorialsClicked() {
        _controller.goToTutorial();
        _view.onTutorialsSelected();
    }

    @Override
    public void onFaqsClicked() {
        _controller.goToCardReaderFAQ();
        _view.onFaqsSelected();
    }

    /**
     * Gathers the default-locale language, payer country, chip-and-pin and reader feature flags
     * and local-host settings, then stores the generated card reader FAQ URL in the model for the
     * view to load.
     */
    private void generateCardReaderFaqUrls() {

        String languageCode = Locale.getDefault().getLanguage();
        String countryCode = _merchantService.getActiveUser().getUserDetails().getPayerCountryCode();
        boolean supportsEMV = _merchantService.getActiveUser().getAvailableFeatures().supportsChipAndPin();
        boolean isM010Feature = _merchantService.getActiveUser().getAvailableFeatures().canUseM010Reader();
        boolean isM003Feature = _merchantService.getActiveUser().getAvailableFeatures().canUseM003Reader();
        boolean isEMVSpecific = _cardReaderService.isBluetoothReaderAvailable();
        boolean useLocalHostForFaqs = _merchantService.getMerchantContext().useLocalhostForFaqs();
        String localHostIp = _merchantService.getMerchantContext().getFaqLocalHostIp();

        // With a Bluetooth reader available, a connected M010 or M003 replaces the feature flags.
        // For example, a user with both features and a connected M003 ends with isM010Feature
        // false and isM003Feature true. Any other device family keeps the flags taken from the
        // features.
        if(isEMVSpecific){
            ConnectedDeviceFamily readerDevice = _cardReaderService.getConnectedEmvDeviceType();

            if(readerDevice.equals(ConnectedDeviceFamily.M010) || readerDevice.equals(ConnectedDeviceFamily.M003)){
                isM010Feature = readerDevice.equals(ConnectedDeviceFamily.M010);
                isM003Feature = readerDevice.equals(ConnectedDeviceFamily.M003);
            }
        }

        _model.cardReaderFaqURL.set(GenericFaqWebView.generateUrls(languageCode, countryCode, useLocalHostForFaqs, localHostIp, supportsEMV, isM010Feature, isM003Feature, "card_readers"));
    }

    private void goToOrderNewCardReader(){
        // Only clicks coming from the payment selection screen are logged as this link.
        if(_callingActivityName.equals("PaymentSelectionActivity")) {
            _trackingDispatcher.logLink(Links.OrderCardReaderPaymentOptionsHelp);
        }
        String countryCode = _merchantService.getActiveUser().getCountry().getCode();

        // Country codes are compared ignoring case. AU opens a web page, GB goes to the
        // single-reader order screen, and every other country goes to the multi-order screen.
        if(countryCode.equalsIgnoreCase("AU")) {
            // Launch browser to display the AU order a cardreader webpage
            orderNewCardReaderViaBrowser();
        }
        else if(countryCode.equalsIgnoreCase("GB")){
            _controller.goToOrderCardReader();
        } else {
            _controller.goToMultiOrderCardReader();
        }
    }

    private void orderNewCardReaderViaBrowser(){
        String url = "http://www.paypal-here.com/au/en/";
        // Debug builds point at a preproduction page instead of the live one.
        if (MyApp.isDebug()) {
            url = "http://preprod.paypal-here.com/uat/au/en/";
        }
        // ACTION_VIEW with the parsed address hands the page to whatever app handles web links.
        _parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void initComponents() {
        // The listener must exist before onResume registers it, because registration passes this
        // field.
        _cardReaderListener = new CardReaderListener();
        generateCardReaderFaqUrls();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so connection and battery callbacks reach this
        // presenter only while the screen is resumed.
        _cardReaderService.registerCardReaderConnectionListener(_cardReaderListener);
        _cardReaderService.registerCardReaderBatteryListener(_cardReaderListener);

        // The rows are set up before the pane refresh, which on tablets picks a pane from the same
        // reader state.
        showConnectText();
        refreshBatteryStatus();
        refreshReaderConnectedPane();
        generateCardReaderFaqUrls();
    }

    @Override
    public void onPause() {
        _cardReaderService.removeCardReaderBatteryListener(_cardReaderListener);
        _cardReaderService.removeCardReaderConnectionListener(_cardReaderListener);
        super.onPause();
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {}

    @Override
    public void onViewInitialized() {
        // Audio is selected by default when the view first comes up; on tablets
        // refreshReaderConnectedPane can later switch the selection.
        isTutorialShown();
        isOrderCardReaderShown();
        _view.onAudioSelected();
    }

    @Override
    public void refreshReaderConnectedPane(){
        // Does nothing on phones or when the view is not showing the connected pane.
        if(!MyApp.isTablet() || !_view.isConnectedCurrentView()){
            return;
        }

        // Posting to the main looper makes the switch and the view calls it triggers run on the
        // main thread, whichever thread called this method.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The active reader decides the pane. With neither type active, the default branch
                // prefers Bluetooth when chip and pin is supported and at least one paired reader
                // exists, then audio when supported and available, and otherwise shows how to
                // connect.
                switch(_cardReaderService.getActiveReader()){
                    case MagneticCardReader:
                        onAudioConnectClicked();
                        break;
                    case ChipAndPinReader:
                        onBluetoothConnectClicked();
                        break;
                    default:
                        if(_merchantService.getActiveUser().getAvailableFeatures().supportsChipAndPin()
                            && !_cardReaderService.getPPHPairedBluetoothReaders().isEmpty()) {
                            onBluetoothConnectClicked();
                        }
                        else if(_merchantService.getActiveUser().getAvailableFeatures().supportAudioReader()
                            && _cardReaderService.isAudioReaderAvailable()){
                            onAudioConnectClicked();
                        }
                        else{
                            onHowToConnectClicked();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Order matters: setupHowtoConnectScreen reads the row visibility that the audio and Bluetooth
     * setups have just set.
     */
    private void showConnectText(){
        setupAudioReaderScreen();
        setupBTReaderScreen();
        setupHowtoConnectScreen();
    }

    private void isTutorialShown() {
        // Shows tutorials only when the merchant context enables them; otherwise the view is left
        // as it is.
        if (_merchantService.getMerchantContext().isTutorialsEnabled()) {
            _view.showTutorials();
        }
    }

    private void isOrderCardReaderShown() {
        AvailableFeatures feature = _merchantService.getActiveUser().getAvailableFeatures();

        // The model's multi-order flag mirrors the feature directly, whatever the visibility
        // decision below.
        _model.isMultiOrder.set(feature.canOrderMultiCardReaders());

        String countryCode = _merchantService.getActiveUser().getCountry().getCode();
        // All four conditions must hold: the multi-order and manage-users features plus non-null
        // web fulfillment and web manage-users entries in the feature map.
        boolean isMultiOrderConfigurable = feature.canOrderMultiCardReaders()
            && feature.getFeatureMap().getWebFulfillment() != null
            && feature.canManageUsers()
            && feature.getFeatureMap().getWebManageUsers() != null;
        boolean isBetaCountry = countryCode.equalsIgnoreCase("GB") || countryCode.equalsIgnoreCase("AU");

        // The order entry is hidden only when multi-order is not configurable and the country is
        // neither GB nor AU. A GB user always keeps it, and a user elsewhere without web
        // fulfillment loses it.
        if (!isMultiOrderConfigurable && !isBetaCountry){
            _view.hideOrderCardReader();
        }

    }


    /**
     * A non-static inner class, so its callbacks call the presenter's refresh methods and view
     * directly; the private constructor means only this presenter creates it.
     */
    class CardReaderListener extends CardReaderConnectionListenerAdapter implements CardReaderBatteryListener {

        private CardReaderListener() {}

        @Override
        public void onPaymentReaderConnected(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes deviceType, com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes connectionType){
            showConnectText();
            // On a tablet showing the how-to view, a new connection switches the pane to that
            // reader: magnetic opens the audio pane and any other type opens the Bluetooth pane.
            // The how-to view is then hidden.
            if(MyApp.isTablet() && ((CardReaderList.View) _view).isOnHowToConnectView()) {
                if (deviceType.equals(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.MagneticCardReader)){
                    onAudioConnectClicked();
                }
                else{
                    onBluetoothConnectClicked();
                }
                ((CardReaderList.View) _view).hideHowToConnect();
            }
            generateCardReaderFaqUrls();
        }

        @Override
        public void onPaymentReaderDisconnected(final com.paypal.merchant.sdk.CardReaderListener.ReaderTypes deviceType){
            showConnectText();
            generateCardReaderFaqUrls();
            // A disconnect also reruns the pane refresh, so on tablets the detail pane moves to
            // whichever reader the fallback order picks next.
            refreshReaderConnectedPane();
        }

        @Override
        public void onActiveReaderChanged(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes deviceType){
            showConnectText();
            generateCardReaderFaqUrls();
        }


        /**
         * notifies us when a battery level event occurs; the detailed message carries the battery level
         * as an int representing the percent battery remaining
         * @param event
         */
        @Override
        public void onBatteryEvent(PPError<CardReaderBatteryEvents> event) {
            CardReaderBatteryEvents batteryEvent = event.getErrorCode();
            String batteryLevelStr = event.getDetailedMessage();
            // The detailed message must be a decimal integer string such as "85"; anything else
            // makes parseInt throw NumberFormatException.
            int batteryPercent = Integer.parseInt(batteryLevelStr);
            updateBatteryLevelStatus(batteryEvent, batteryPercent);
        }

    }

    /**
     * Shows the cached battery state when a chip-and-pin reader is connected: the service's last
     * battery event and the device's last known level go to the model, then getEmvBatteryStatus is
     * called.
     */
    private void refreshBatteryStatus(){

        // Set when any connected reader is chip and pin; an empty reader list leaves it false, and
        // the battery display is not touched.
        boolean isEmvConnected = false;
        final List<CardReaderManager.CardReader> cardReaders = _cardReaderService.getConnectedCardReaders();
        for(CardReaderManager.CardReader r : cardReaders){
            isEmvConnected = isEmvConnected || r.getReaderType() == com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.ChipAndPinReader;
        }
        boolean isEMVDataPresent = _cardReaderService.getConnectedEmvDeviceData() != null;
        if(isEmvConnected && isEMVDataPresent){
            final EMVDeviceData deviceData = _cardReaderService.getConnectedEmvDeviceData();
            CardReaderBatteryListener.CardReaderBatteryEvents event = _cardReaderService.getLastBatteryStatus();
            int percent = deviceData.getLastKnownBatteryLevel();
            updateBatteryLevelStatus(event, percent);
            _cardReaderService.getEmvBatteryStatus();

        }
    }

    private void showConnectedCardReaderImage(ConnectedDeviceFamily currentlyConnectedDeviceFamily ){


        // Families other than these three leave the current reader image unchanged.
        switch(currentlyConnectedDeviceFamily ){
            case AUDIO:
                _view.showAudioCardReader();
                break;
            case M003:
                _view.showEMVCardReaderImageWithoutScreen();
                break;
            case M010:
                _view.showEMVCardReaderImageWithScreen();
                break;
        }


    }

    private void setupAudioReaderScreen(){
        if (_merchantService.getActiveUser().getAvailableFeatures().supportAudioReader() &&
            _cardReaderService.isAudioReaderAvailable()) {


            showConnectedCardReaderImage(ConnectedDeviceFamily.AUDIO);

            // The template depends on whether the audio reader is the active one: the connected
            // string if so, otherwise the available string. Either is filled with the generic card
            // reader device label.
            String msg = String.format((_cardReaderService.isAudioReaderActive()?
                                        _parentActivity.getResources().getString(R.string.device_connected):
                                        _parentActivity.getResources().getString(R.string.named_device_available)),
                                        _parentActivity.getResources().getString(R.string.CardReader_Device));

            _view.showAudioConnectedText(msg);
            _view.showAudioRow();

        } else {
            _view.hideAudioRow();
        }
    }


    private void setupBTReaderScreen(){
        // Only readers already paired for this app count; a user with chip and pin but no paired
        // reader has the Bluetooth row hidden.
        List<BluetoothDevice> pppDeviceList = _cardReaderService.getPPHPairedBluetoothReaders();


        //only check for paired devices
        if ( _merchantService.getActiveUser().getAvailableFeatures().supportsChipAndPin() &&
             pppDeviceList.size() > 0) {

            String uiMsg;

            //current BT reader part of active reader
            if(_cardReaderService.isBluetoothReaderActive()){
                showConnectedCardReaderImage(_cardReaderService.getConnectedEmvDeviceType());
                uiMsg = _parentActivity.getResources().getString(R.string.device_connected);
                // Without device data the template is shown without a device name filled in.
                if(_cardReaderService.getConnectedEmvDeviceData() != null) {
                    uiMsg = String.format(uiMsg, _cardReaderService.getConnectedEmvDeviceData().getDeviceName());
                }
            }
            //reader is part of connected readers, but not currently active, user should switch to this one
            else if(_cardReaderService.isBluetoothReaderAvailable()) {
                showConnectedCardReaderImage(_cardReaderService.getConnectedEmvDeviceType());
                uiMsg = _parentActivity.getResources().getString(R.string.named_device_available);
                if(_cardReaderService.getConnectedEmvDeviceData() != null) {
                    uiMsg = String.format(uiMsg, _cardReaderService.getConnectedEmvDeviceData().getDeviceName());
                }
            }
            //BT reader is not in connected list, user should connect it
            else{
                // Names the first reader in the paired list and hides the reader icons, since no
                // EMV device type is connected to show.
                uiMsg =  String.format(_parentActivity.getResources().getString(R.string.named_device_disconnected),
                                       pppDeviceList.get(0).getName());
                _view.hideBluetoothCardReaderIcons();
            }

            _view.showBluetoothConnectedText(uiMsg);
            _view.showBluetoothRow();

        } else {
            _view.hideBluetoothRow();
        }

    }

    private void setupHowtoConnectScreen() {
        // How-to-connect is shown only when both the audio and Bluetooth rows are hidden.
        boolean shouldShow = _view.isAudioRowVisible() || _view.isBTRowVisible();
        if (shouldShow) {
            _view.hideHowToConnect();
        } else {
            _view.showHowToConnect();
        }
    }

    private void updateBatteryLevelStatus(CardReaderBatteryListener.CardReaderBatteryEvents event, int percent) {
        // The model is updated before the view is told to redraw, so updateBattery reads the new
        // event and percent.
        _model.batteryStatus.set(event);
        _model.batteryLevel.set(percent);
        _view.updateBattery();
    }

    @Override
    public void reportPageView(Pages pageName) {
        // Page views go through the application-wide domain services dispatcher rather than the
        // one passed to the constructor.
        MyApp.getDomainServices().trackingDispatcher.logPageView(pageName);
    }

    @Override
    public void reportErrorPageView(Errors errorPageName) {
        MyApp.getDomainServices().trackingDispatcher.logErrorPageView(errorPageName);
    }

    @Override
    public void reportLinkClick(Links linkName) {
    }

}
