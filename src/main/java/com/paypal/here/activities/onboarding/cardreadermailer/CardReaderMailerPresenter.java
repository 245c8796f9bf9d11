package com.paypal.here.activities.onboarding.cardreadermailer;

import com.paypal.android.base.commons.patterns.mvc.annotations.Command;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.UserDetails;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.util.OnBoardingUtils;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.Collections;

/**
 * Orders the free audio card reader to the chosen address through the merchant service. Sending
 * or declining both mark the mailer as shown, so it is offered once.
 */
public class CardReaderMailerPresenter extends AbstractPresenter<CardReaderMailer.View, CardReaderMailerModel, CardReaderMailer.Controller>
        implements CardReaderMailer.Presenter {

    private final IMerchantService _merchantService;
    private final SwiperCompatibilityService _swiperCompatibilityService;
    private final TrackingServiceDispatcher _trackingDispatcher;

    protected CardReaderMailerPresenter(CardReaderMailerModel model, CardReaderMailer.View view, CardReaderMailer.Controller controller,
                                        IMerchantService merchantService, SwiperCompatibilityService swiperCompatibilityService,
                                        TrackingServiceDispatcher trackingDispatcher) {
        super(model, view, controller);
        _merchantService = merchantService;
        _swiperCompatibilityService = swiperCompatibilityService;
        _trackingDispatcher = trackingDispatcher;
    }

    /**
     * Starts with the first address on file that a reader can be mailed to (military addresses are
     * left out, as in OnBoardingUtils); with none, nothing is chosen and sending waits for a pick.
     */
    @Override
    public void initComponents() {
        UserDetails userDetails = _merchantService.getActiveUser().getUserDetails();
        if (userDetails != null && userDetails.getAddresses() != null) {
            for (Address address : userDetails.getAddresses()) {
                if (OnBoardingUtils.hasNonMilitaryAddress(Collections.singletonList(address))) {
                    onAddressSelected(formatAddress(address), address.getId());
                    return;
                }
            }
        }
        onAddressSelected("", "");
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    @Override
    public void onAddressSelected(String address, String addressId) {
        _model.address.set(address);
        _model.addressId.set(addressId);
        _model.canOrder.set(StringUtils.isNotEmpty(addressId));
    }

    @Command(name = "changeaddress", type = CommandType.CLICK)
    public void doChangeAddress() {
        _controller.goToSelectDifferentAddress();
    }

    @Command(name = "sendcardreader", type = CommandType.CLICK)
    public void doSendCardReader() {
        if (!_model.canOrder.value()) {
            return;
        }
        // Sending is blocked until the server answers, so one tap orders one reader.
        _model.canOrder.set(false);
        _controller.showOrderProgress(true);
        _merchantService.requestReader(_model.addressId.value(), CardReaderListener.ReaderTypes.MagneticCardReader.name(),
                new RequestReaderHandler());
    }

    @Command(name = "nothanks", type = CommandType.CLICK)
    public void doNoThanks() {
        _trackingDispatcher.logLink(Links.OrderCardReaderNoThanks);
        _swiperCompatibilityService.setSwiperMailerScreenShown(true);
        _controller.goToNextScreen();
    }

    /**
     * Same layout as the address list: line 2 only when present, then city, state and postal code.
     */
    static String formatAddress(Address address) {
        String line2 = StringUtils.isEmpty(address.getLine2()) ? "" : "\n" + address.getLine2();
        return address.getLine1() + line2 + "\n" + address.getCity() + ", " + address.getState() + " "
                + address.getPostalCode();
    }

    class RequestReaderHandler implements DefaultResponseHandler<Void, PPError<PPError.BasicErrors>> {

        @Override
        public void onSuccess(Void nothing) {
            _controller.showOrderProgress(false);
            _trackingDispatcher.logLink(Links.OrderCardReaderSent);
            _swiperCompatibilityService.setSwiperMailerScreenShown(true);
            _controller.goToNextScreen();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
            _controller.showOrderProgress(false);
            _trackingDispatcher.logLink(Links.OrderCardReaderError);
            // The address stays chosen, so the merchant can try again.
            _model.canOrder.set(true);
            _controller.showOrderError(error.getDetailedMessage());
        }
    }
}
