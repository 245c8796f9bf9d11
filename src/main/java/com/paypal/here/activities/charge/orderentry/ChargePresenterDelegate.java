/*
 * Routes the charge screen's presenter calls to one of two inner presenters, one built for EMV
 * readers and one for audio readers, both sharing the same activity, model, view and
 * active-customer view. The constructor builds both through ChargePresenterFactory and picks the
 * active one from the card reader service, falling back to a merchant-based default. A listener
 * registered in onResume and removed in onPause swaps the active presenter when the reader type
 * changes. Most methods forward straight to whichever presenter is active at call time, so calls
 * before and after a switch can land on different presenters.
 */
package com.paypal.here.activities.charge.orderentry;

import android.app.Activity;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mediator.MediatorEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.cardreader.CardReaderConnectionListenerAdapter;
import com.paypal.here.activities.charge.Charge;
import com.paypal.here.activities.charge.ChargeModel;
import com.paypal.here.activities.charge.ChargePresenterFactory;
import com.paypal.here.activities.charge.activecustomer.ActiveCustomerCharge;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.util.CardReaderDelegateHelper;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;

import java.util.List;

/**
 * The delegate holds the model, view and controller through its superclass, but the work for each
 * screen event is done by _activePresenter.
 */
public class ChargePresenterDelegate extends AbstractPresenter<Charge.View, ChargeModel, Charge.Controller> implements Charge.Presenter {
    private static final String LOG_TAG = ChargePresenterDelegate.class.getName();

    /**
     * Both presenters are built once in the constructor and kept for the delegate's lifetime; a
     * switch only changes which one _activePresenter points to.
     */
    private final Charge.Presenter _emvPresenter;
    private final Charge.Presenter _audioPresenter;
    /**
     * Listens to the card reader service only between onResume and onPause.
     */
    private final CardReaderConnectionListener _chargeCardReaderListener;
    private final ICardReaderService _cardReaderService;

    /**
     * Read by nearly every forwarding method below, so the constructor makes sure it is non-null
     * before returning.
     */
    private Charge.Presenter _activePresenter;


    public ChargePresenterDelegate(Activity activity,
                           IMerchant merchant,
                           ChargeModel model,
                           Charge.View view,
                           ActiveCustomerCharge.View activeCustomerView,
                           Charge.Controller controller,
                           Charge.EmvFlowController emvFlowController,
                           DomainServices domainServices,
                           ApplicationServices applicationServices,
                           boolean isAudioServiceAvailable) {
        super(model, view, controller);
        // The EMV presenter gets the EMV flow controller, while the audio presenter below gets the
        // regular controller and the isAudioServiceAvailable flag.
        _emvPresenter = ChargePresenterFactory.createEmvChargePresenter(
                activity,
                model,
                view,
                activeCustomerView,
                emvFlowController,
                domainServices,
                applicationServices);



        _audioPresenter = ChargePresenterFactory.createAudioChargePresenter(
                activity,
                model,
                view,
                activeCustomerView,
                controller,
                domainServices,
                applicationServices,
                isAudioServiceAvailable);

        // Created here but not registered; registration waits for onResume so reader changes are
        // only heard while the screen is resumed.
        _chargeCardReaderListener = new ChargeCardReaderListener();

        _cardReaderService = domainServices.cardReaderService;
        // Null is passed as the current presenter because none is chosen yet; the helper may
        // return null, which is handled next.
        _activePresenter = CardReaderDelegateHelper.checkForNewActivePresenter(
                _cardReaderService, _audioPresenter, _emvPresenter, null);
        if (_activePresenter == null) {
            Logging.d(LOG_TAG, "Active Presenter is null. Getting Default");
            // The merchant-based default guarantees a presenter, so the log below can safely call
            // getClass on it.
            _activePresenter = CardReaderDelegateHelper.getDefaultActivePresenter(merchant,
                    _audioPresenter,
                    _emvPresenter);
        }
        Logging.d(LOG_TAG, "Active Presenter is " +  _activePresenter.getClass().getName());
    }


    @Override
    public void onViewInitialized() {
        // The superclass handles the event first; only the active presenter is then notified, the
        // inactive one is not.
        super.onViewInitialized();
        _activePresenter.onViewInitialized();
    }


    /**
     * A non-static inner class so the callback can reach the enclosing delegate's switchToReader;
     * other connection callbacks keep the adapter's behavior.
     */
    public class ChargeCardReaderListener extends CardReaderConnectionListenerAdapter {

        protected ChargeCardReaderListener(){
        }

        @Override
        public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerType) {
            switchToReader(readerType);
        }
    }

    /**
     * Asks the helper for the presenter matching readerType given the current one; a null answer
     * leaves the active presenter unchanged, while a new one is installed and immediately asked to
     * refresh the device status so the screen reflects the new reader.
     */
    public void switchToReader(CardReaderListener.ReaderTypes readerType){
        Charge.Presenter newActivePresenter = CardReaderDelegateHelper.switchToReader(readerType,
                _audioPresenter,
                _emvPresenter,
                _activePresenter);
        if (newActivePresenter != null){
            Logging.d(LOG_TAG, "Switching Presenters from " + _activePresenter.getClass().getName() + " to " + newActivePresenter.getClass().getName());
            _activePresenter = newActivePresenter;
            updateDeviceStatus();
        }
    }

    public void updateDeviceStatus(){
        _activePresenter.updateDeviceStatus();
    }

    public void onCartMessageTapped() {
        _activePresenter.onCartMessageTapped();
    }

    public void onTaxItemTapped() {
        _activePresenter.onTaxItemTapped();
    }

    public void onDiscountItemTapped() {
        _activePresenter.onDiscountItemTapped();
    }

    public void onOrderEntryTapped() {
        _activePresenter.onOrderEntryTapped();
    }

    public void onCartAddItemTapped() {
        _activePresenter.onCartAddItemTapped();
    }

    public void onShowCartTapped() {
        _activePresenter.onShowCartTapped();
    }

    public void onQuantityTapped() {
        _activePresenter.onQuantityTapped();
    }

    public void onTotalViewTapped() {
        _activePresenter.onTotalViewTapped();
    }

    /**
     * The answer comes from the active presenter, so it can differ before and after a reader
     * switch.
     */
    public boolean handleChargeEnabler() {
        return _activePresenter.handleChargeEnabler();
    }

    public void handleLogout() {
        _activePresenter.handleLogout();
    }

    public void requestLogout() {
        _activePresenter.requestLogout();
    }

    public void clearOrder() {
        _activePresenter.clearOrder();
    }

    public void clearOrderKeepNumpadOpen() {
        _activePresenter.clearOrderKeepNumpadOpen();
    }

    public void updateCartFromBarCode(List<String> upcList){
        _activePresenter.updateCartFromBarCode(upcList);
    }

	@Override
    public void updateTaxVisibility() {
        _activePresenter.updateTaxVisibility();
    }

    public MerchantSettings.CheckoutType getCheckoutType(){
        return _activePresenter.getCheckoutType();
    }

    public void onChargeCheckedInCustomer(){
        _activePresenter.onChargeCheckedInCustomer();
    }

    public void onCancelChargeCheckedInCustomer(){
        _activePresenter.onCancelChargeCheckedInCustomer();
    }

    public void hideTotalAmount() {
        _activePresenter.hideTotalAmount();
    }

    public void showTotalAmount() {
        _activePresenter.showTotalAmount();
    }

    public void onSettingsPressed() {
        _activePresenter.onSettingsPressed();
    }

    public void onCheckinPressed() {
        _activePresenter.onCheckinPressed();
    }

    public void onChargePressed() {
        _activePresenter.onChargePressed();
    }

    /**
     * The boxed hash is passed on unchanged, null included.
     */
    public void onCartItemTapped(Long orderShopItemModelHash) {
        _activePresenter.onCartItemTapped(orderShopItemModelHash);
    }

    public void onNavMenuOpen() {
        _activePresenter.onNavMenuOpen();
    }

    public void onNavMenuClosed() {
        _activePresenter.onNavMenuClosed();
    }

    public void onCheckinDrawerOpen() {
        _activePresenter.onCheckinDrawerOpen();
    }

    public void onCheckinDrawerClosed() {
        _activePresenter.onCheckinDrawerClosed();
    }

    public void onClearOrderTapped() {
        _activePresenter.onClearOrderTapped();
    }

    public boolean isOrderEntryOpen() {
        return _activePresenter.isOrderEntryOpen();
    }

    /**
     * The count is passed on as received, with no range check here.
     */
    public void onCheckinCustomerListUpdated(int count) {
        _activePresenter.onCheckinCustomerListUpdated(count);
    }

    public void onCheckinDisabled() {
        _activePresenter.onCheckinDisabled();
    }

    public void onCheckinEnabled() {
        _activePresenter.onCheckinEnabled();
    }

    public void onCardReaderStatusClicked() {
        _activePresenter.onCardReaderStatusClicked();
    }

    public void onCardReaderStatusLongClicked() {
        _activePresenter.onCardReaderStatusLongClicked();
    }

    public boolean canHandleBackAction() {
        return _activePresenter.canHandleBackAction();
    }

    public void updateShoppingList(){
        _activePresenter.updateShoppingList();
    }

    public boolean isOrderReaderPopupShowing(){
        return _activePresenter.isOrderReaderPopupShowing();
    }

    public void updateShoppingCart(){
        _activePresenter.updateShoppingCart();
    }

	public void initThirdPartyInvoice(){
        _activePresenter.initThirdPartyInvoice();
	}

	/**
	 * Only the active presenter simulates the swipe.
	 */
	public void simulateSwipe(){
        _activePresenter.simulateSwipe();
	}

    public void simulateBadSwipe(){
        _activePresenter.simulateBadSwipe();
    }

	
	public void initComponents(){
        // initializes both presenters, not only the active one
		_emvPresenter.initComponents();
        _audioPresenter.initComponents();
	}

    /**
     * Only the active presenter is destroyed; the inactive one receives no onDestroy from here.
     */
    public void onDestroy() {
        _activePresenter.onDestroy();
    }

    public void onStart() {
        _activePresenter.onStart();
    }

    /**
     * The listener is removed before pausing, so reader changes during the pause do not switch
     * presenters.
     */
    public void onPause() {
        _cardReaderService.removeCardReaderConnectionListener(_chargeCardReaderListener);
        _activePresenter.onPause();
    }

    /**
     * The listener is registered again first, then the active presenter is re-checked against the
     * current reader, because any change during the pause went unheard.
     */
    public void onResume() {
        _cardReaderService.registerCardReaderConnectionListener(_chargeCardReaderListener);
        // Unlike the constructor, the current presenter is passed in and the helper's result is
        // assigned with no default fallback.
        _activePresenter =
                CardReaderDelegateHelper
                        .checkForNewActivePresenter(
                                _cardReaderService,
                                _audioPresenter,
                                _emvPresenter,
                                _activePresenter);
        // Forwarded only after the re-check, so the presenter that resumes is the one matching the
        // current reader.
        _activePresenter.onResume();
    }

    public void onStop() {
        _activePresenter.onStop();
    }

    public void onBackKeyPressed() {
        _activePresenter.onBackKeyPressed();
    }

    /**
     * Mediator messages go only to the active presenter, like the model and view events below.
     */
    public void processMessage(MediatorEvent e) {
        _activePresenter.processMessage(e);
    }

    public void modelChanged(ModelChangeEvent e) {
        _activePresenter.modelChanged(e);
    }

    public void onOrderEntryOpened(){
        _activePresenter.onOrderEntryOpened();
    }

    public void onOrderEntryClosed(){
        _activePresenter.onOrderEntryClosed();
    }

    public void processViewEvent(final ViewEvent event) {
        _activePresenter.processViewEvent(event);
    }


}
