/*
 * Declares the contracts of the payment-selection screen: the presenter, the navigation controller
 * it drives, the view it updates, and the view's event types. The audio and EMV presenters use the
 * View's reader message methods and the Controller's navigation and finish calls.
 */
package com.paypal.here.activities.selectpaymentmethod;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.android.base.domain.Country;

import java.math.BigDecimal;

public class PaymentSelection {

    /**
     * The two presenter actions are the reader help button and cancel; the EMV presenter sends
     * help to the connection screen or the update prompt.
     */
    public interface Presenter extends IPresenter<View> {

        void onCardReaderHelpPressed();

        void onCancelPressed();
    }

    /**
     * The EMV presenter calls goToCardReaderConnection when no EMV device is connected, and calls
     * finish on a reader cancel request.
     */
    public interface Controller extends NavigationController {

        void goToPayPalCheckinPayment();

        void goToCreditCardPayment();

        void goToCashPayment();

        void goToInvoicePayment();

        void goToSwiperUnsupportedScreen();

        void goToCheckOptionalNotes();

        void goToCardReaderConnection();

        void goToSoftwareUpdates();

        void hideLoadingDialog();
        
        void checkPaymentLocation();
        
        void finish();
    }

    /**
     * Status messages are chosen by updateCardReaderMessage in the presenters.
     */
    public interface View extends IView {

        void showConnectCardReaderMessage();

        void showConnectEmvCardReaderMessage();

        void showWaitingForTip();

        void hideWaitingForTip();

        void showReaderConnectedMessage(Country country, boolean isTipLinkVisible);

        /**
         * The EMV presenter passes contactless availability as the second argument; the audio
         * variant above receives true from the audio presenter.
         */
        void showEMVReaderConnectedMessage(Country country, boolean isTipLinkVisible);

        void showUpdateCardReaderMessage();

        void showLowCardReaderBatteryMessage();

        void cancelButtonPressed();

        void showTipNotSupportedForInvoice();

        void showReaderNotSupported();

        void showSwipeImage();

        void onBlankItemNameFound();

        void onAmountAboveCheckMax(BigDecimal maxAmount);
        
        void onAmountTooHighForCheckin(BigDecimal maxAmount);
        
        void launchErrorDialog(String errorMessage);

        /**
         * Event types the view can raise for selecting payment methods, editing taxes, opening
         * tutorials, contacting support and clicking the reader message.
         */
        enum Event implements EventType {

            SHOW_DISCOUNT_SELECTOR,

            SHOW_PAYPAL_CHECKIN,

            SHOW_PAY_WITH_CREDITCARD,

            SHOW_PAY_WITH_CASH,

            SHOW_PAY_WITH_CHECK,

            SHOW_PAY_WITH_INVOICE,

            EDIT_TAXES,

            TAX_ENABLED,

            GO_TO_SWIPING_PRACTICE,

            GO_TO_SWIPER_TIPS,

            GO_TO_BOND_CARD_READER_CHIP_N_PIN_TUTORIAL,

            GO_TO_BOND_CARD_READER_SIGNATURE_TUTORIAL,

            GO_TO_BOND_CONNECT_PAIR_TUTORIAL,

            CALL_CUSTOMER_SERVICE,

            SEND_EMAIL,

            UPDATE_CARD_READER_MESSAGE_CLICKED,

            CARD_READER_NOTIFICATION_LAYOUT_CLICK_EVENT,

            PROCEED_WITH_INVOICE
        }
    }
}
