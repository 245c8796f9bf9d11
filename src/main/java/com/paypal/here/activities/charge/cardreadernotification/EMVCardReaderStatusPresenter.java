/*
 * Keeps the card reader status view in step with a Bluetooth EMV reader. While resumed, one
 * listener instance is registered for connection, battery and update events. Each event either
 * re-runs refreshDeviceStatus or feeds a battery percentage into displayDeviceStatus.
 * refreshDeviceStatus shows the last known battery state at once and asks the service for a fresh
 * reading, which arrives later through onBatteryEvent.
 */
package com.paypal.here.activities.charge.cardreadernotification;

import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.here.services.cardreader.CardReaderListenerAdapter;
import com.paypal.here.services.cardreader.CardReaderUpdateListener;
import com.paypal.here.services.cardreader.ChipAndPinReaderListener;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.cardreader.PPHCardReaderService;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;

public class EMVCardReaderStatusPresenter extends CardReaderStatusPresenter {

    /**
     * A single final instance, so the reference registered in onResume is the same one removed in
     * onPause.
     */
    private final ChipAndPinReaderListener _EMVCardReaderListener = new EMVCardReaderListener();

    public EMVCardReaderStatusPresenter(IBindingModel _model, CardReaderStatus.View _view,
                                        CardReaderStatus.Controller _controller, ICardReaderService _cardReaderService) {
        super(_model, _view, _controller, _cardReaderService);
    }

    @Override
    public void onResume() {
        // The listeners are attached before refreshDeviceStatus, so the battery reply it requests
        // can reach onBatteryEvent.
        _cardReaderService.registerCardReaderConnectionListener(_EMVCardReaderListener);
        _cardReaderService.registerCardReaderBatteryListener(_EMVCardReaderListener);
        _cardReaderService.registerCardReaderUpdateListener(_EMVCardReaderListener);

        refreshDeviceStatus();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes all three registrations made in onResume, so no callback updates the view while
        // paused.
        _cardReaderService.removeCardReaderConnectionListener(_EMVCardReaderListener);
        _cardReaderService.removeCardReaderBatteryListener(_EMVCardReaderListener);
        _cardReaderService.removeCardReaderUpdateListener(_EMVCardReaderListener);
    }

    private void refreshDeviceStatus() {
        // Links are cleared first. If the reader is active but has no device data, nothing else is
        // drawn until a later event.
        _view.clearLinks();

        if (_cardReaderService.isBluetoothReaderActive()) {
            //display the last known battery level
            EMVDeviceData deviceData = _cardReaderService.getConnectedEmvDeviceData();
            if (deviceData != null) {
                // Uses the cached level for an immediate display; the fresh level requested next
                // arrives through onBatteryEvent.
                displayDeviceStatus(deviceData.getLastKnownBatteryLevel());
            }

            // Make the callbacks that monitor the battery to update the UI based on its charge
            _cardReaderService.getEmvBatteryStatus();
        } else{
           // Shown whenever no Bluetooth reader is active, without consulting device data.
           _view.setupForEmvNotConnected();
        }
    }

    void displayDeviceStatus(int batteryPercentage) {

        EMVDeviceData ctx = _cardReaderService.getConnectedEmvDeviceData();
        // With no device data or no active Bluetooth reader, the method returns and leaves the
        // view unchanged.
        if(ctx != null && _cardReaderService.isBluetoothReaderActive()) {
            CardReaderListener.EMVConnectionStatus _emvConnectionStatus = ctx.getConnectionStatus();

            // A mandatory update takes precedence over both the disconnect and the battery checks.
            if(CardReaderListener.EMVConnectionStatus.MandatoryUpdate.equals(_emvConnectionStatus)) {

                // More than one connected reader counts as multiple: two readers give true and one
                // gives false. The view also needs its model flag before it shows the switch link.
                boolean canSupportMultipleReaders = _cardReaderService.getConnectedCardReaders().size() > 1;
                _view.setupForEmvNeedsUpdate(batteryPercentage, canSupportMultipleReaders);
            } else if (CardReaderListener.EMVConnectionStatus.Disconnected.equals(_emvConnectionStatus)) {
                _view.setupForEmvNotConnected();
            } else{
                // Combines the reader's last reported battery status with the given percentage.
                // Any connection status other than MandatoryUpdate and Disconnected reaches this
                // check.
                boolean batteryOK = PPHCardReaderService.batteryOK(ctx.getLastKnownBatteryStatus(), batteryPercentage);
                if(!batteryOK) {
                    boolean canSupportMultipleReaders = _cardReaderService.getConnectedCardReaders().size() > 1;
                    _view.setupForEmvNeedsCharge(batteryPercentage, canSupportMultipleReaders);
                } else{
                    boolean canSupportMultipleReaders = _cardReaderService.getConnectedCardReaders().size() > 1;
                    _view.setupForEmvConnected(batteryPercentage, canSupportMultipleReaders);
                }
            }
        }
    }

    /**
     * EMV specific listener that updates the reader status on battery, connection and update events.
     */
    class EMVCardReaderListener extends CardReaderListenerAdapter implements CardReaderBatteryListener {

        private EMVCardReaderListener() {
        }

        @Override
        public void onBatteryEvent(PPError<CardReaderBatteryEvents> ppError) {

            // For the handled events, detailedMessage must hold a decimal integer percentage,
            // because Integer.parseInt throws NumberFormatException otherwise.
            CardReaderBatteryEvents errorCode = ppError.getErrorCode();
            String detailedMessage = ppError.getDetailedMessage();

            switch (errorCode) {
                // These three cases fall through to a single displayDeviceStatus call, which
                // derives the state again from the connection status and the battery check.
                case ChargedBattery:
                    // callback will ask for the battery status which sends back percentage
                case ChargingBattery:
                    // callback will ask for the battery status which sends back percentage
                case OnBattery:
                    // callback will ask for the battery status which sends back percentage
                    displayDeviceStatus(Integer.parseInt(detailedMessage));
                    break;
                case LowBattery:
                    // Goes straight to the needs-charge state, skipping the update and connection
                    // checks that displayDeviceStatus makes.
                    boolean canSupportMultipleReaders = _cardReaderService.getConnectedCardReaders().size() > 1;
                    _view.setupForEmvNeedsCharge(Integer.parseInt(detailedMessage), canSupportMultipleReaders);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerType,
                                             CardReaderListener.ReaderConnectionTypes connectionType) {
            // Both connect and disconnect rebuild the whole screen from the service's current
            // reader state.
            refreshDeviceStatus();
        }

        @Override
        public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
            refreshDeviceStatus();
        }

        /**
         * The flag and the update type are ignored; refreshDeviceStatus decides from the device's
         * connection status, where only MandatoryUpdate changes the screen.
         */
        @Override
        public void upgradeRequired(boolean upgradeRequired, CardReaderUpdateListener.CardReaderUpdateTypes updateRequired) {
            //required and optional updates
            refreshDeviceStatus();
        }
    }
}
